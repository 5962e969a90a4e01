/*
 * Turns a talk room's "talk" object into a member list and a message list. Members are read as
 * ObjectBriefInfo entries labelled "user", and messages as TalkMessage entries. Every message is
 * tagged with the room id given to the constructor. Both lists are created once and only appended
 * to.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.TalkMessage;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TalksListParser implements DataParser {
    public ArrayList<TalkMessage> mList;
    public ArrayList<ObjectBriefInfo> mUserList;
    public String mRoomId;

    /**
     * The caller supplies roomId, and it is copied onto each parsed message, so it must be known
     * before the response is parsed.
     */
    public TalksListParser( String roomId ) {
        mUserList = new ArrayList<ObjectBriefInfo>();
        mList = new ArrayList<TalkMessage>();
        mRoomId = roomId;
    }

    @Override
    public int parse( String jsonName, JsonParser jp ) throws JsonParseException, IOException {
        if( jsonName.equalsIgnoreCase("talk") )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT ) {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase("members") ) {
                        // Each pass steps onto the next member's start token and lets
                        // ObjectBriefInfo read it; an empty array ends at once with no entries.
                        while( jp.nextToken() != JsonToken.END_ARRAY ) {
                            ObjectBriefInfo info = new ObjectBriefInfo("user");
                            info.parse( jp );
                            mUserList.add( info );
                        }
                    } else if( fieldName.equalsIgnoreCase("list") ) {
                        while( jp.nextToken() != JsonToken.END_ARRAY ) {
                            TalkMessage msg = new TalkMessage();
                            msg.parse( jp );
                            // Set after msg.parse, so the constructor's id takes the place of
                            // anything parse may have put there.
                            msg.mTalkRoomId = mRoomId;
                            mList.add( msg );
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
