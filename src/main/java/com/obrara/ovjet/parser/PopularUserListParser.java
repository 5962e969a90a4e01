/*
 * Gathers the users from the "male" and "female" arrays of a "suggest_user" object into one list.
 * Users appear in response order, and nothing records which array each came from. The list grows
 * until clear is called.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.UserObject;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PopularUserListParser implements DataParser {
	public static String TAG = PopularUserListParser.class.getSimpleName();
	public ArrayList<BaseObject> mResults = new ArrayList<BaseObject>();
	
	public void clear() {
		if(mResults!= null) {
			mResults.clear();
		}
	}
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if("suggest_user".equalsIgnoreCase(name)) {
			// Each pass reads a field name, then advances to its value.
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) { 
				String fieldName = parser.getCurrentName();
				token = parser.nextToken();
				if(token == JsonToken.VALUE_NULL) continue;
				
				if("male".equalsIgnoreCase(fieldName)
						|| "female".equalsIgnoreCase(fieldName)) {
					// Each element's start token is handed to a new UserObject.
					while((token = parser.nextToken()) != JsonToken.END_ARRAY) { 
						BaseObject info = new UserObject();
						info.parse(parser);
						mResults.add(info);
		        	}
				}
        	}
		} else {
			// Other names are skipped whole.
			parser.skipChildren();
		}
		return 0;
	}
}
