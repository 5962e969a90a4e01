/*
 * Holds ban status, due date and notice read from the annotated JSON keys; parseDetail returns
 * false for every token, so it handles no extra keys.
 */
package com.obrara.ovjet.data;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class BanInfo extends ParsableData {
    @InjectJson("banned")
    public boolean mBanned;
    
    @InjectJson("due")
    public Date mDate;
    
    @InjectJson("notice")
    public String mNotice;

    @Override
    protected boolean parseDetail(String token, JsonParser jp) throws IOException {
        return false;
    }
}
