/*
 * Gathers the results of a nearby search. Inside "search_result" it reads the "objects" array
 * element by element into ObjectBriefInfo entries built with the "object" label, and skips every
 * other key. mList is made in the constructor and only grows, so it keeps entries across repeated
 * parse calls.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TaginNearSearchParser implements DataParser {
    public ArrayList<ObjectBriefInfo> mList;

    public TaginNearSearchParser() {
        mList = new ArrayList<ObjectBriefInfo>();
    }

    @Override
    public int parse(String jsonName, JsonParser jp) throws JsonParseException, IOException {
        if( jsonName.equalsIgnoreCase("search_result") )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                // A null "objects" value adds nothing instead of entering the array loop.
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase("objects") ) {
                        // Each pass steps onto the next element's start token and lets
                        // ObjectBriefInfo read it; an empty array ends at once.
                        while( jp.nextToken() != JsonToken.END_ARRAY ) {
                            ObjectBriefInfo info = new ObjectBriefInfo("object");
                            info.parse( jp );
                            mList.add( info );
                        }
                    } else {
                        jp.skipChildren();
                    }
                }
            }
        }
        return 0;
    }

}
