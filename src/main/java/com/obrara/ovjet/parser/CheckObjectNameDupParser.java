/*
 * Reads the boolean "have" from a "result" object into mDuplication. The flag stays false when the
 * field is absent or null, and names are matched case-insensitively.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CheckObjectNameDupParser implements DataParser {
	public boolean mDuplication = false;
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equalsIgnoreCase("result")) {
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
				String fieldName = parser.getCurrentName();
				token = parser.nextToken();
				// Null values are passed over, and other fields are stepped over whole.
				if(token != JsonToken.VALUE_NULL) {
					if(fieldName.equalsIgnoreCase("have")) {
						// getBooleanValue throws if "have" is not a JSON boolean.
						mDuplication = parser.getBooleanValue();
					} else {
						parser.skipChildren();
					}
				}
			}
		}
		return 0;
	}

}
