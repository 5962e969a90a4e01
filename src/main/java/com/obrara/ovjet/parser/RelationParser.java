/*
 * Reads a relation "state" from a "result" object and keeps the raw text in mState. It then
 * broadcasts a relation word through the application, using the type and id given to the
 * constructor.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.OvjetApplication;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RelationParser implements DataParser {
	public String mState;
	public String mType;
	public int mId;

	public RelationParser(String type, int id) {
		this.mType = type;
		this.mId = id;
	}
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token; 
		if(name.equalsIgnoreCase("result")) {
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) { 
				String fieldName = parser.getCurrentName(); 
				token = parser.nextToken();
				if(token == JsonToken.VALUE_NULL) continue;
				
				if(fieldName.equalsIgnoreCase("state")) {
					mState = parser.getText(); //friend, follow, followed, "already friend", "already follow"
					// Case-insensitive mapping: "friend" or "already friend" gives friend,
					// "follow" or "already follow" gives follow, and "followed" gives followed.
					// Anything else stays "none", and the result is broadcast.
					String relation = "none";
					if(mState.equalsIgnoreCase("friend") || mState.equalsIgnoreCase("already friend")) {
						relation = "friend";
					} else if(mState.equalsIgnoreCase("follow") || mState.equalsIgnoreCase("already follow")) {
						relation = "follow";
					} else if(mState.equalsIgnoreCase("followed") ) {
						relation = "followed";
					}
					((OvjetApplication)Global.getApplicationContext()).sendBroadcastRelationChangeInfo(mType, mId, relation);
				} else {
					// Other fields are skipped whole.
					parser.skipChildren();
				}
			}
		}
		
		return 0;
	}

}
