package com.obrara.ovjet.parser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import com.obrara.ovjet.data.ParsableData;
import com.obrara.ovjet.network.DataParser;

/**
 * Fills mList with one T per element of the answer's array under the given key. The list is never
 * cleared here: a caller that pages or reloads clears it itself.
 */
public class BaseListParser<T extends ParsableData> implements DataParser {
	public ArrayList<T> mList = new ArrayList<T>();
	private final String mKey;
	private final Class<T> mClass;

	public BaseListParser(String key, Class<T> cls) {
		mKey = key;
		mClass = cls;
	}

	@Override
	public int parse(String name, JsonParser jp) throws JsonParseException, IOException {
		if (!name.equals(mKey) || jp.getCurrentToken() != JsonToken.START_ARRAY) {
			return 0;
		}
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
				jp.skipChildren();
				continue;
			}
			try {
				T item = mClass.newInstance();
				item.parse(jp);
				mList.add(item);
			} catch (InstantiationException e) {
				throw new IOException(e);
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
		return 0;
	}
}
