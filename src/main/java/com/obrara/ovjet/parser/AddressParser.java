/*
 * Reads the parts of an "area" object into the three address fields and joins the parts that are
 * set into one line. parse walks the object's name/value pairs and fills only the keys it knows.
 * getAddress reads those fields, so it is meaningful only after parse has run; before that every
 * part is null and it returns an empty string.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AddressParser implements DataParser {
	public String mAddress1;
	public String mAddress2;
	public String mAddress3;
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		if(name.equals("area")) {
			JsonToken token;
			// Expects the parser on the START_OBJECT of "area". Each pass reads a field name, then
			// advances onto that field's value.
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) {
        		String fieldName = parser.getCurrentName();
        		token = parser.nextToken();
        		// A null value leaves the matching field as it was.
        		if(token == JsonToken.VALUE_NULL) continue;
        		if(fieldName.equals("address1")) {
        			mAddress1 = parser.getText();
        		} else if(fieldName.equals("address2")) {
        			mAddress2 = parser.getText();
        		} else if(fieldName.equals("address3")) {
        			mAddress3 = parser.getText();
        		} else {
                	// Unknown fields, nested or scalar, are stepped over whole, so the next pass
                	// starts on a field name again.
                	parser.skipChildren();
        		}
			}
		}
		return 0;
	}

	public String getAddress() {
		// Every non-null part is followed by a space, so "1-2", null, "Main" gives "1-2 Main "
		// with a trailing space.
		StringBuilder sb = new StringBuilder();
		if(mAddress1 != null) {
			sb.append(mAddress1);
			sb.append(" ");
		}
		if(mAddress2 != null) {
			sb.append(mAddress2);
			sb.append(" ");
		}
		if(mAddress3 != null) {
			sb.append(mAddress3);
			sb.append(" ");
		}
		return sb.toString();
	}
}
