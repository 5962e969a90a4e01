/*
 * Reads the integer "id" from a "result" object into mId. The field stays 0 when "id" is absent or
 * null.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NewServiceResultParser implements DataParser {
	public int mId;

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equalsIgnoreCase("result")) {
			// Expects the parser on the result object's START_OBJECT. Each pass reads a name, then
			// advances to its value.
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
				String fieldName = parser.getCurrentName();
				token = parser.nextToken();
				
				if(token == JsonToken.VALUE_NULL) continue;
				
				if(fieldName.equalsIgnoreCase("id")) {
					// getIntValue throws if "id" is not numeric.
					mId = parser.getIntValue();
				}
			}
		}
		
		return 0;
	}

}
