/*
 * Builds one TagInMessage from the "thread" value and lets TagInMessage.parse read its contents.
 * Other names leave mTaginMsg unchanged, so it stays null if no "thread" arrives.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class ThreadParser implements DataParser {

    public TagInMessage mTaginMsg;
    
    @Override
    public int parse(String jsonName, JsonParser jp)
            throws JsonParseException, IOException {
        if( jsonName.equalsIgnoreCase("thread") ) {
            mTaginMsg = new TagInMessage();
            mTaginMsg.parse( jp );
        }
        return 0;
    }

}
