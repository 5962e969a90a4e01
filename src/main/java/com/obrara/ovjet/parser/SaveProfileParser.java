/*
 * Reads "row_count", "star_id" and "star" from a "result" object into the public fields. Names
 * match exactly, and a null value leaves its field unchanged.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SaveProfileParser implements DataParser {
	public int mRowCount;
	public int mStarId;
	public String mStarName;

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equals("result")) {
			// Each pass reads a field name, then advances to its value.
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
				String fieldName = parser.getCurrentName(); 
				token = parser.nextToken();
				
				if(token == JsonToken.VALUE_NULL) {
					continue;
				}
				
				if("row_count".equals(fieldName)) {
					// getIntValue throws for non-numeric values.
					mRowCount = parser.getIntValue();
				} else if ("star_id".equals(fieldName)) {
					mStarId = parser.getIntValue();
				}else if("star".equals(fieldName)) {
					mStarName = parser.getText();
				}else{
					// Unknown fields, nested or scalar, are skipped whole.
					parser.skipChildren();
				}
			}
		}
		return 0;
	}
}
