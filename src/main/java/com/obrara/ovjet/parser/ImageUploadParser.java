/*
 * Stores the text of the value named "ImageUrl", matched case-insensitively, in mImageUrl. The
 * parser is expected to already sit on that value.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class ImageUploadParser implements DataParser {
	public String mImageUrl;
	public String mKey;
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		if(name.equalsIgnoreCase("ImageUrl")) {
			mImageUrl = parser.getText();
		}
		
		return 0;
	}

}
