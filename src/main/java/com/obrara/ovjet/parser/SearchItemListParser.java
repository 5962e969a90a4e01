/*
 * Appends DiscoveryItem entries from an "items" or "cateogry" array to mList, and stores a
 * "place_holder" text. Each name is handled in its own call, and the list keeps growing across
 * calls.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.DiscoveryItem;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SearchItemListParser implements DataParser {
	public ArrayList<DiscoveryItem> mList = new ArrayList<DiscoveryItem>();
	public String mPlaceHolder;

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if("items".equalsIgnoreCase(name)
				|| "cateogry".equalsIgnoreCase(name)) {
			// A null array value ends the call and leaves the list unchanged.
			token = parser.getCurrentToken();
			if(token == JsonToken.VALUE_NULL) return 0;
			
			// Each non-null element's start token goes to a new DiscoveryItem, which consumes the
			// element.
			while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
				if(parser.getCurrentToken() == JsonToken.VALUE_NULL) continue;
				
				DiscoveryItem obj = new DiscoveryItem();
				obj.parse(parser);
				mList.add(obj);
			}
		} else if(name.equalsIgnoreCase("place_holder")) {
			token = parser.getCurrentToken();
			// A null placeholder leaves mPlaceHolder as before.
			if(token == JsonToken.VALUE_NULL) return 0;
			
			mPlaceHolder = parser.getText();
		}
		return 0;
	}
}
