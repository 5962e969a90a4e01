/*
 * Category record with id, image, name and two integer flags read from JSON keys; parseDetail
 * returns false for every token, so it adds no custom parsing.
 */
package com.obrara.ovjet.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class CategoryInfo extends ParsableData {

    @InjectJson("id")
    public int mId;
    
    @InjectJson("image")
    public String mImage;
    
    @InjectJson("name")
    public String mName;
    
    @InjectJson("suggest")
    public int mSuggest; // 추천 1
    
    @InjectJson("search")
    public int mSearch; //검색가능 1
    
    @Override
    protected boolean parseDetail(String token, JsonParser jp) throws IOException {
        return false;
    }
}
