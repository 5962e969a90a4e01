/*
 * Reads a "result" object holding a tag-in message and its master. "tagin" is built by
 * TagInMessage from its own tokens, and "master" is kept as text. Other keys are skipped whole,
 * and a null value leaves the matching field untouched.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TaginParser implements DataParser {
    public String mMaster;
    public TagInMessage mMsg;

    @Override
    public int parse( String jsonName, JsonParser jp ) throws JsonParseException, IOException {
        if( jsonName.equalsIgnoreCase( "result" ) )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                if( token != JsonToken.VALUE_NULL ) {
                    // A new TagInMessage is made for each "tagin" key, so the last one wins if the
                    // key repeats.
                    if( fieldName.equalsIgnoreCase( "tagin" ) ) {
                        mMsg = new TagInMessage();
                        mMsg.parse( jp );
                    } else if( fieldName.equalsIgnoreCase( "master" ) ) {
                        mMaster = jp.getText();
                    } else {
                        jp.skipChildren();
                    }
                }
            }
        }
        return 0;
    }

}
