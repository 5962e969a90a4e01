/*
 * Moves through a "result" value two tokens per pass until it reaches an END_ARRAY, and keeps
 * nothing from it.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RelationsParser implements DataParser {

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equalsIgnoreCase("result")) {
			while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
				String fieldName = parser.getCurrentName();
				token = parser.nextToken();
				if(token == JsonToken.VALUE_NULL) continue;
				
				
			}
		}
		
		return 0;
	}
	
	/**
	 * Holds an id and a state, both as strings.
	 */
	public class result {
		String id;
		String state; //"state" : "follow",
	}

}
