/*
 * Turns a "users", "objects", "visitor" or "blocklist" array into ObjectBriefInfo entries appended
 * to mList.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RelationObjectListParser implements DataParser {
	public ArrayList<ObjectBriefInfo> mList = new ArrayList<ObjectBriefInfo>();

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		if(name.equalsIgnoreCase("users")
				|| name.equalsIgnoreCase("objects")
				|| name.equalsIgnoreCase("visitor")
				|| name.equalsIgnoreCase("blocklist")) {
			// Only "objects" keeps the type "object". The other three names, in any case, give
			// "user"; for example "Visitor" gives "user".
			String type = "object";
			if(name.equalsIgnoreCase("users")
					|| name.equalsIgnoreCase("visitor")
					|| name.equalsIgnoreCase("blocklist")) type = "user";
			// Expects the parser on START_ARRAY. Each element's start token goes to a new
			// ObjectBriefInfo built with that type.
			while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
				ObjectBriefInfo info = new ObjectBriefInfo(type);
				info.parse(parser);
				mList.add(info);
        	}
		}
		
		return 0;
	}

}
