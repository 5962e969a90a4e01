/*
 * Reads the notification and talk counts and a new-notice flag from a "count" object, matched
 * exactly. A field that is absent or null keeps its previous value.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NotiCountParser implements DataParser {
	public int mNotiCount;
	public int mTalkCount;
	public boolean mNewNotice = false;

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		if(name.equals("count")) {
			JsonToken token;
        	// Each pass reads a field name, then advances to its value.
        	while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
        		String fieldName = parser.getCurrentName();
        		token = parser.nextToken();
        		if(token == JsonToken.VALUE_NULL) continue;
        		
        		if(fieldName.equals("notification_count")) {
        			mNotiCount = parser.getIntValue();
        			// Negative counts are clamped, so -3 is stored as 0; the same holds for
        			// talk_count below.
        			if(mNotiCount < 0) mNotiCount = 0;
        		} else if(fieldName.equals("talk_count")) {
        			mTalkCount = parser.getIntValue();
        			if(mTalkCount < 0) mTalkCount = 0;
        		}else if(fieldName.equals("new_notice")) {
        			// getBooleanValue throws for a non-boolean value.
        			mNewNotice = parser.getBooleanValue();
        		} else {
                	// Unknown fields are stepped over whole.
                	parser.skipChildren();
        		}
        	}
        }
		return 0;
	}

}
