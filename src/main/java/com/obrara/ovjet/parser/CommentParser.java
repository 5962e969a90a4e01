/*
 * When the named value is "comment", a fresh TaginComment consumes the parser's tokens. For any
 * other name mComment keeps its previous value, which may be null.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.TaginComment;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class CommentParser implements DataParser {
	public TaginComment mComment;
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		if(name.equalsIgnoreCase("comment")) {
			mComment = new TaginComment();
			mComment.parse(parser);
		}
		
		return 0;
	}

}
