/*
 * Keeps statues received from the server in arrival order, with a map by id and a separate list
 * for those first added as previews. Each of the three parse methods builds StatueObject instances
 * from a Jackson stream and passes them through Add, which keeps the list and the map in step and
 * refuses repeated ids. Results come back as codes: 0 on success, the object's own code when it
 * reports one, and 3 when an exception is caught.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class StatueList{
	private static final String TAG = StatueList.class.getSimpleName();
    private ArrayList<StatueObject> mStatueList = new ArrayList<StatueObject>();
    /**
     * Filled only when a statue is first inserted with the preview flag; later merges never add to
     * it.
     */
    private ArrayList<StatueObject> mStatuePreviewList = new ArrayList<StatueObject>();
    private HashMap<Integer, StatueObject> mStatueHash = new HashMap<Integer, StatueObject>();
    
    public StatueList(){
    }
    
    public void clear(){
        mStatueList.clear();
        mStatueHash.clear();
        mStatuePreviewList.clear();
    }
    
    public int Size(){ return mStatueList.size(); }
    
    /**
     * An index at or past the size yields null, but a negative index still reaches get and throws.
     */
    public StatueObject GetObject(int index){ return (mStatueList.size() > index ? mStatueList.get(index) : null); }
    
    public StatueObject GetObjectByID(int id){ return (mStatueHash.containsKey(id)? mStatueHash.get(id) : null); }
    
    public ArrayList<StatueObject> getPreviewStatueList(){ return mStatuePreviewList; }
    
    public Boolean Add(StatueObject so, boolean preview){
    	Boolean added = false;
    	// For an id already stored, the incoming object is dropped. Its data is merged into the
    	// stored one only while that one is still preview or shape-only, and the call returns
    	// false either way.
    	if (mStatueHash.containsKey(so.GetID())) {
    		StatueObject old = mStatueHash.get(so.GetID());
    		if (old.isPreviewInfo() || old.IsShapeOnly()) {
    			old.update(so);
    		}   		
    	} else {
    		mStatueList.add(so);
    		mStatueHash.put(so.GetID(), so);
    		if (preview) {
    			mStatuePreviewList.add(so);
    		}
    		added = true;
    	}    	
    	return added;
    }
    
    public Integer parseStatueList(JsonParser jp, boolean preview){
    	try {
    		SmartLog.getInstance().d(TAG, "START - Parse statue list info");
	    	// Reads elements until the closing bracket, so the parser must already be past the
	    	// array's opening token. Statues added before a failing element stay in the list.
	    	while(jp.nextToken() != JsonToken.END_ARRAY){
	    		StatueObject state = new StatueObject();
	    		int err = state.parseObject(jp);
	        	if(err!=0){
	        		return err;
	        	}
	    		state.setPreviewInfo(true);
	    		Add(state, preview);
	    	}
	    	SmartLog.getInstance().d(TAG, "END - Parse statue list info");
	    	return 0;
    	} catch (Exception e) {
    		SmartLog.getInstance().e(TAG, e.toString());
			return 3;
    	}
    }
    
    public Integer ParseStatueObject(JsonParser jp){
    	try {
    		SmartLog.getInstance().d(TAG, "START - Parse statue object info");
    		StatueObject statue = new StatueObject();
    		int err = statue.parseObject(jp);
    		
    		if(err!=0){
    			return err;
    		}
    		
    		this.Add(statue, false);
    		SmartLog.getInstance().d(TAG, "END - Parse statue object info");
    		return 0;
    	} catch (Exception e) {
    		SmartLog.getInstance().e(TAG, e.toString());
			return 3;
    	}
    }
    
    public Integer parseShapeList(JsonParser jp){
    	try {
    		SmartLog.getInstance().d(TAG, "START - ParseStatueShapeList");
    		while(jp.nextToken() != JsonToken.END_ARRAY){
    			StatueObject obj = new StatueObject();
    			obj.SetShapeOnly();
    			// The return code of parseObject is not checked, and an id already present is left
    			// alone, so shape data never changes an existing statue.
    			obj.parseObject(jp);
    			StatueObject old = mStatueHash.get(obj.GetID());
    			if (old == null) {
    				this.Add(obj, false);
    			}
    		}		
    		SmartLog.getInstance().d(TAG, "END - ParseStatueShapeList");
    		return 0;
    	} catch (Exception e) {
    		SmartLog.getInstance().e(TAG, e.toString());
			return 3;
    	}
    }
}
