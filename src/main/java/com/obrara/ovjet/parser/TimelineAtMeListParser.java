/*
 * Reads one page of timeline results. Inside "result" it records the "end_of_data" flag and
 * appends each non-null element of "result_list" as a TimelineInfo. Results pile up across parse
 * calls until clear() is called, so several pages can be gathered into one list. clear() does not
 * reset mEndOfData.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.TimelineInfo;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TimelineAtMeListParser implements DataParser {
    public static String TAG = TimelineAtMeListParser.class.getSimpleName();
    
    /**
     * Holds what the last parsed page reported. It starts false and keeps its value if a page
     * omits the key or sends null.
     */
    public boolean mEndOfData;
    public ArrayList<TimelineInfo> mResults;

    public TimelineAtMeListParser() {
        mResults = new ArrayList<TimelineInfo>();
        mEndOfData = false;
    }
    
    /**
     * Empties the list in place, so any other reference to mResults sees it emptied too.
     */
    public void clear() {
        if ( mResults != null ) {
            mResults.clear();
        }
    }
    
    @Override
    public int parse(String jsonName, JsonParser jp) throws JsonParseException, IOException {
        if( jsonName.equalsIgnoreCase("result") )
        {
            while( jp.nextToken() != JsonToken.END_OBJECT )
            {
                String fieldName = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                if( token != JsonToken.VALUE_NULL ) {
                    if( fieldName.equalsIgnoreCase("end_of_data") ) {
                        mEndOfData = jp.getBooleanValue();
                    } else if( fieldName.equalsIgnoreCase("result_list") ) {
                        while( jp.nextToken() != JsonToken.END_ARRAY ) {
                            // Null array elements are skipped without calling parse; for example,
                            // [null, {...}] yields one entry.
                            if ( jp.getCurrentToken() != JsonToken.VALUE_NULL ) {
                                TimelineInfo info = new TimelineInfo();
                                info.parse( jp );
                                mResults.add( info );
                            }
                        }
                    } else {
                        // Unknown keys are skipped whole, keeping the loop aligned on field names.
                        jp.skipChildren();
                    }
                }
            }
        }
        return 0;
    }

}
