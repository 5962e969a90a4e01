/*
 * Hands an "init" value, matched exactly, to the InitCheckData created with this parser. If "init"
 * appears twice, both values are parsed into that same object.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.InitCheckData;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class InitCheckParser implements DataParser {
	public InitCheckData mData = new InitCheckData();

	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		if(name.equals("init")) {
			mData.parse(parser);
		}
		return 0;
	}

}
