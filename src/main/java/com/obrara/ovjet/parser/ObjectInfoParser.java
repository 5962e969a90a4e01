/*
 * Parses a "profile" value into a BaseObject built up front from the type given to the
 * constructor.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.NormalObject;
import com.obrara.ovjet.data.UserObject;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class ObjectInfoParser implements DataParser {
	public BaseObject mObject;
	public String mType = "object";
	
	public ObjectInfoParser(String type) {
		this.mType = type;
		// "object" in any case gives a NormalObject; any other type gives a UserObject. A null
		// type throws NullPointerException.
		if(mType.equalsIgnoreCase("object")) 
			mObject = new NormalObject();
		else 
			mObject = new UserObject();
	}
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		if(name.equalsIgnoreCase("profile")) {
    		// The same instance receives the data each time "profile" is seen.
    		mObject.parse(parser);
    	} 
		
		return 0;
	}
}
