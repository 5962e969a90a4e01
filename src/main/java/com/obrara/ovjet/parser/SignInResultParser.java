/*
 * Collects a sign-in result by walking the "result" object field by field. User id, token, secret
 * and email are stored as int or text, and the nested "user" value is handed to ObjectBriefInfo to
 * read itself. Keys are matched ignoring case, so "Token" and "token" both land in mToken.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SignInResultParser implements DataParser {
    
    public String mToken;
    public String mTokenSecret;
    public String mEmail;
    /**
     * Stays 0 if "user_id" is missing or null.
     */
    public int mUserId;
    public ObjectBriefInfo mInfo;
    
    @Override
    public int parse(String jsonName, JsonParser jp) throws IOException {
        if( jsonName.equalsIgnoreCase( "result" ) )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                // Null values are skipped, leaving the matching field at its earlier value (null
                // for the strings on a fresh parser).
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase( "user_id" ) ) {
                        mUserId = jp.getIntValue();
                    } else if( fieldName.equalsIgnoreCase( "token" ) ) {
                        mToken = jp.getText();
                    } else if( fieldName.equalsIgnoreCase( "secret" ) ) {
                        mTokenSecret = jp.getText();
                    } else if( fieldName.equalsIgnoreCase( "email" ) ) {
                        mEmail = jp.getText();
                    } else if ( fieldName.equalsIgnoreCase( "user" ) ) {
                        // A fresh ObjectBriefInfo is made for each "user" key, so a repeated key
                        // replaces the earlier one.
                        mInfo = new ObjectBriefInfo();
                        mInfo.parse( jp );
                    } else {
                        // skipChildren consumes a nested object or array whole. For a scalar it
                        // leaves the parser where it is, and the loop's next nextToken moves on.
                        jp.skipChildren();
                    }
                }
            }
        }
        return 0;
    }
}
