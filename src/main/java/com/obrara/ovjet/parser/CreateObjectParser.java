/*
 * Reads the integers "id" and "row_count" from a "result" object into mId and mRowCount. Both stay
 * 0 when absent or null, and names match case-insensitively.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CreateObjectParser implements DataParser {
	public int mId;
	public int mRowCount;
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equalsIgnoreCase("result")) {
			// Each pass reads a field name, then advances to its value.
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
				String fieldName = parser.getCurrentName();
				token = parser.nextToken();
				
				if(token != JsonToken.VALUE_NULL) {
					if(fieldName.equalsIgnoreCase("row_count")) {
						// getIntValue throws if the value is not numeric.
						mRowCount = parser.getIntValue();
					} else if(fieldName.equalsIgnoreCase("id")) {
						mId = parser.getIntValue();
					} else {
						// Any other field, nested or scalar, is skipped whole.
						parser.skipChildren();
					}
				}
			}
		}
		return 0;
	}

}
