/*
 * A zone record built on HerbObject with 3 passed to its constructor; its parseDetailInfo override
 * ignores every field it receives.
 */
package com.obrara.ovjet.Network;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class ZoneObject extends HerbObject {

	private static final String	TAG	= ZoneObject.class.getName();

	public ZoneObject() {
		super(Integer.valueOf(3));
	}

	@Override
	protected void parseDetailInfo(String fieldName, JsonParser jp) throws IOException {

	}

}
