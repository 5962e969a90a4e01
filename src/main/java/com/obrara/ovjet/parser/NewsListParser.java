/*
 * Reads a "tagins" object that holds a follow count, an end-of-list flag and a "list" array of
 * messages. Messages are appended to mNewsList, so pages accumulate until clear is called. clear
 * resets the flag but keeps mFollowCount.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NewsListParser implements DataParser {
	public ArrayList<TagInMessage> mNewsList = new ArrayList<TagInMessage>();
	public boolean mEndOfList = false;
	public int mFollowCount = 0;
	
	public void clear() {
		mNewsList.clear();
		mEndOfList = false;
	}

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equalsIgnoreCase("tagins")) {
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
				String fieldName = parser.getCurrentName();
				token = parser.nextToken();
				
				if(token == JsonToken.VALUE_NULL) continue;
				
				// This check stands apart from the chain below, so a follow_count value then
				// reaches skipChildren, which does nothing for a scalar.
				if(fieldName.equalsIgnoreCase("follow_count")) {
					mFollowCount = parser.getIntValue();
				}
				if(fieldName.equalsIgnoreCase("end_of_tagins")) {
					mEndOfList = parser.getBooleanValue();
				} else if(fieldName.equalsIgnoreCase("list")) {
					// Each element's start token is given to a new TagInMessage, which consumes
					// the element.
					while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
						TagInMessage obj = new TagInMessage();
						obj.parse(parser);
						mNewsList.add(obj);
					}
				} else {
					// Other fields are skipped whole.
					parser.skipChildren();
				}
			}
		}
		
		return 0;
	}

}
