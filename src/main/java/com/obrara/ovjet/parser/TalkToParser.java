/*
 * Parses a "result" object into a talk room id and a TalkMessage. The message is stamped with the
 * room id read earlier in the same object, so the outcome depends on the order of the keys.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.PendingTalkMessage;
import com.obrara.ovjet.data.TalkMessage;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TalkToParser implements DataParser {

    public String mRoomId;
    public TalkMessage mMsg;
    public PendingTalkMessage mOriginalMsg;
    
    @Override
    public int parse(String jsonName, JsonParser jp) throws JsonParseException, IOException {
        if( jsonName.equalsIgnoreCase("result") )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase("talkroom_id") ) {
                        mRoomId = jp.getText();
                    } else if( fieldName.equalsIgnoreCase("talk") ) {
                        mMsg = new TalkMessage();
                        mMsg.parse( jp );
                        // Copies whatever room id has been read so far. If "talk" comes before
                        // "talkroom_id", mTalkRoomId gets null, or a stale id left from an earlier
                        // parse.
                        mMsg.mTalkRoomId = mRoomId;
                    } else {
                        jp.skipChildren();
                    }
                }
            }
        }
        return 0;
    }

}
