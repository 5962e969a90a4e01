/*
 * Collects ticker entries parsed from a JSON array into an ordered list. The two parse methods
 * differ only in that the notice variant marks each entry as a notice after parsing it. Both
 * return 0 when the array ends and 3 when an entry fails or an exception is caught.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TickerList{
	private static final String TAG = TickerList.class.getSimpleName();
	    
    private ArrayList<TickerInfo> 	mTickerList = new ArrayList<TickerInfo>();
    
    public void addTicker(TickerInfo ticker){
    	mTickerList.add(ticker);    	
    }
    
    public void clear(){
        mTickerList.clear();
    }
    
    /**
     * Indexes past the end give null; a negative index throws from get.
     */
    public TickerInfo getTicker(int index){ return (mTickerList.size() > index ? mTickerList.get(index) : null); }
    
    public int getTickerCount(){
    	return mTickerList.size();
    }
    
    public ArrayList<TickerInfo> getTickerList() {
    	return mTickerList;
    }
    
    public int parseTickerList(JsonParser jp){
    	try {
    		while(jp.nextToken() != JsonToken.END_ARRAY){
    			TickerInfo ticker = new TickerInfo();
    			// Entries parsed before a failing one stay in the list.
    			if(ticker.parse(jp)!=0) return 3;
    			addTicker(ticker);
    		}
    		return 0;
    	} catch (Exception e) {
    		SmartLog.getInstance().e(TAG, e.toString());
			return 3;
    	}
    }
    
    public int parseNoticeTickerList(JsonParser jp){
    	try {
    		while(jp.nextToken() != JsonToken.END_ARRAY){
    			TickerInfo ticker = new TickerInfo(); 
    			if(ticker.parse(jp)!=0) return 3;
    			ticker.mTickerType = TickerInfo.TICKER_TYPE_NOTICE;
    			addTicker(ticker);
    		}
    		return 0;
    	} catch (Exception e) {
    		SmartLog.getInstance().e(TAG, e.toString());
			return 3;
    	}
    }
}
