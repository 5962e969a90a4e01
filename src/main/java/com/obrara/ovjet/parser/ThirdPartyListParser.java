/*
 * Sorts friend suggestions into two lists, filled from the "ovjet_user" and "invite_user" arrays.
 * The four *_friend_suggest response names share one layout, so one parser serves all of them.
 * Each array element is read by ThirdPartyUserInfo. Both lists are made in the constructor and
 * grow on every parse call, so a reused parser mixes the results of several responses.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.ThirdPartyUserInfo;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ThirdPartyListParser implements DataParser {
    public ArrayList<ThirdPartyUserInfo> mOvjetUsers;
    public ArrayList<ThirdPartyUserInfo> mInviteUsers;

    public ThirdPartyListParser() {
        mOvjetUsers = new ArrayList<ThirdPartyUserInfo>();
        mInviteUsers = new ArrayList<ThirdPartyUserInfo>();
    }

    @Override
    public int parse(String jsonName, JsonParser jp) throws JsonParseException, IOException {
        // Names are compared ignoring case; any other name leaves both lists untouched.
        if( jsonName.equalsIgnoreCase("facebook_friend_suggest") ||
                jsonName.equalsIgnoreCase("twitter_friend_suggest") ||
                jsonName.equalsIgnoreCase("me2day_friend_suggest") ||
                jsonName.equalsIgnoreCase("address_friend_suggest") )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                // Null values are skipped, so a null list adds nothing instead of entering the
                // array loop.
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase("ovjet_user") ) {
                        // Steps onto each element's start token and hands it to
                        // ThirdPartyUserInfo.parse; an empty array adds nothing.
                        while( jp.nextToken() != JsonToken.END_ARRAY ) {
                            ThirdPartyUserInfo info = new ThirdPartyUserInfo();
                            info.parse( jp );
                            mOvjetUsers.add( info );
                        }
                    } if( fieldName.equalsIgnoreCase("invite_user") ) {
                        while( jp.nextToken() != JsonToken.END_ARRAY ) {
                            ThirdPartyUserInfo info = new ThirdPartyUserInfo();
                            info.parse( jp );
                            mInviteUsers.add( info );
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
