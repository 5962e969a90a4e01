/*
 * Builds a single Stamp when the "stamp" value is reached and lets Stamp.parse read its contents.
 * Any other name is ignored and leaves mStamp untouched, so it stays null until a stamp arrives.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.Stamp;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class StampInfoParser implements DataParser {
    
    public Stamp mStamp;

    @Override
    public int parse(String jsonName, JsonParser jp) throws JsonParseException,
            IOException {
        
        if ( jsonName.equalsIgnoreCase( "stamp" ) ) {
            mStamp = new Stamp();
            mStamp.parse( jp );
        }
        
        return 0;
    }

}
