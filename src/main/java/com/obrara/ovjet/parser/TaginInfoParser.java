/*
 * Parses the "tagin_info" object into a stamp, a list of tags and the names of the third parties
 * whose flag is on. Nested values are handed to their own data classes (Tag, Stamp) with the
 * parser on the value's first token. The third-party object is reduced here to a list of names.
 * Both lists are created once in the constructor and only appended to, so a second parse of
 * another "tagin_info" adds to them.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.Stamp;
import com.obrara.ovjet.data.Tag;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TaginInfoParser implements DataParser {
    
    public Stamp mStamp;
    public ArrayList<Tag> mTags;
    public ArrayList<String> mThirdParty;
    
    public TaginInfoParser () {
        mTags = new ArrayList<Tag>();
        mThirdParty = new ArrayList<String>();
    }

    @Override
    public int parse(String jsonName, JsonParser jp) throws JsonParseException,
            IOException {
        if ( jsonName.equalsIgnoreCase( "tagin_info" ) ) {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase( "tags" ) ) {
                        // Each nextToken lands on the start of the next array element, which
                        // Tag.parse reads from there; an empty array adds no tags.
                        while( jp.nextToken() != JsonToken.END_ARRAY )
                        {
                            Tag tag = new Tag();
                            tag.parse( jp );
                            mTags.add( tag );
                        }
                    } else if( fieldName.equalsIgnoreCase( "third_party" ) ) {
                        while( jp.nextToken() != JsonToken.END_OBJECT )
                        {
                            String partyName = jp.getCurrentName();
                            token = jp.nextToken();
                            // A party is added only when its value is non-null and true. For
                            // example, {"twitter":true,"facebook":false} adds just "twitter".
                            if ( token != JsonToken.VALUE_NULL && jp.getBooleanValue() ) {
                                mThirdParty.add( partyName );
                            }
                        }
                    } else if( fieldName.equalsIgnoreCase( "stamp" ) ) {
                        mStamp = new Stamp();
                        mStamp.parse( jp );
                    } else {
                        // Unknown keys are skipped whole, so nested content under them cannot
                        // throw off the outer loop.
                        jp.skipChildren();
                    }
                }
            }
        }
        return 0;
    }

}
