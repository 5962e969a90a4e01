/*
 * Gathers a discovery search response into a banner, three object lists and a placeholder text.
 * parse handles a "search_result" or "result" object and passes each known field to the matching
 * data class, which consumes that field's tokens. The lists only grow, so clear has to run between
 * responses or results pile up; clear leaves mPlaceHolder untouched.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.NormalObject;
import com.obrara.ovjet.data.PromotionObject;
import com.obrara.ovjet.data.StarObject;
import com.obrara.ovjet.data.TaginObject;
import com.obrara.ovjet.data.UserObject;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class DiscoverySearchResultParser implements DataParser {
	public ArrayList<BaseObject> mPremiumList = new ArrayList<BaseObject>();
	public ArrayList<BaseObject> mBizList = new ArrayList<BaseObject>();
	public ArrayList<BaseObject> mList = new ArrayList<BaseObject>();
	public String mPlaceHolder;
	public PromotionObject mBanner;
	
	/**
	 * Drops the banner and empties the three lists; mPlaceHolder keeps its last value.
	 */
	public void clear() {
		mBanner = null;
		mPremiumList.clear();
		mBizList.clear();
		mList.clear();
	}
	
	@Override
	public int parse(String name, JsonParser parser) throws JsonParseException, IOException {
		JsonToken token;
		
		// The outer name is matched case-insensitively, but "search_banner", "premium_search" and
		// "biz_objects" below are compared exactly.
		if("search_result".equalsIgnoreCase(name)
        		|| "result".equalsIgnoreCase(name)) {
			while((token = parser.nextToken()) != JsonToken.END_OBJECT) { 
        		String fieldName = parser.getCurrentName(); 
        		token = parser.nextToken();
        		if(token == JsonToken.VALUE_NULL) continue;
        		
        		// Writes each non-null field name to the log under the "test" tag.
        		SmartLog.getInstance().i("test", fieldName);
        		if(fieldName.equals("search_banner")) {
        			// An array where the banner object should be is skipped whole, leaving mBanner
        			// as before.
        			if(parser.getCurrentToken() == JsonToken.START_ARRAY) {
        				parser.skipChildren();
        				continue;
        			}
        			
        			mBanner = new PromotionObject();
        			mBanner.parse(parser);
        		} else if(fieldName.equals("premium_search")) {
        			// Each element's start token is handed to a new PromotionObject, which reads
        			// the element; null elements are passed over.
        			while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
        				if(parser.getCurrentToken() == JsonToken.VALUE_NULL) continue;
        				
        				BaseObject obj = new PromotionObject();
        				obj.parse(parser);
        				mPremiumList.add(obj);
        			}
        		} else if(fieldName.equals("biz_objects")) {
        			// Same loop as premium_search, but the elements become NormalObject entries in
        			// mBizList.
        			while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
        				if(parser.getCurrentToken() == JsonToken.VALUE_NULL) continue;
        				
        				BaseObject obj = new NormalObject();
        				obj.parse(parser);
        				mBizList.add(obj);
        			}
        		} else if("objects".equalsIgnoreCase(fieldName)
        				|| "users".equalsIgnoreCase(fieldName)
        				|| "stars".equalsIgnoreCase(fieldName)
        				|| "tagins".equalsIgnoreCase(fieldName)) {
        			// All four kinds go into the single mList in response order. Elements here are
        			// not checked for null.
        			String type = fieldName;
        			while((token = parser.nextToken()) != JsonToken.END_ARRAY) {
        				BaseObject obj = null;
        				// The type is chosen by exact match, so a key such as "Users" passes the
        				// case-insensitive test above and yields a TaginObject.
        				if(type.equals("objects")) obj = new NormalObject();
        				else if(type.equals("users")) obj = new UserObject();
        				else if(type.equals("stars")) obj = new StarObject();
        				else obj = new TaginObject();
        				obj.parse(parser);
        				mList.add(obj);
        			}
        		} else if(fieldName.equalsIgnoreCase("place_holder")) {
        			token = parser.getCurrentToken();
        			if(token == JsonToken.VALUE_NULL) return 0;
        			
        			// getText gives the value as text.
        			mPlaceHolder = parser.getText();
        		} else {
                	// Unknown fields are skipped whole.
                	parser.skipChildren();
        		}
        	}
		}
		return 0;
	}
}
