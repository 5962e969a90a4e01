/*
 * Appends each element of an "object_suggest" array to mResults as a NormalObject. Results
 * accumulate across calls until clear.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.NormalObject;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PopularObjectListParser implements DataParser {
	public static String TAG = PopularObjectListParser.class.getSimpleName();
	public ArrayList<BaseObject> mResults = new ArrayList<BaseObject>();
	
	public void clear() {
		if(mResults!= null) {
			mResults.clear();
		}
	}
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if("object_suggest".equalsIgnoreCase(name)) {
			// Expects the parser on the array's START_ARRAY. Each element's start token goes to
			// NormalObject.parse, and null elements are passed over.
			while((token = parser.nextToken()) != JsonToken.END_ARRAY) { 
				if(parser.getCurrentToken() == JsonToken.VALUE_NULL) continue;
				
				BaseObject info = new NormalObject();
				info.parse(parser);
				mResults.add(info);
        	}
		} else {
			// Any other named value is skipped whole, so the caller's position stays aligned.
			parser.skipChildren();
		}
		return 0;
	}

}
