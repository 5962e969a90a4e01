/*
 * A synchronized map of indoor objects keyed by id, filled from a JSON array. Parse reads each
 * element as a preview object and merges it through Add, where the first entry stored wins and
 * later ones only refresh an entry still marked preview. Each object is attached to its building.
 * A building is marked indoor-complete when the building id changes between consecutive entries,
 * and again after the last entry, so the input is expected to be grouped by building. Finalize
 * sets isReady and clear resets it.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class IndoorList {

	private static final String TAG = "IndoorList";

	HashMap<Integer, IndoorObject> mIndoorList = new HashMap<Integer, IndoorObject>();
	volatile boolean isReady = false;
	
	public synchronized void clear() {
		mIndoorList.clear();
		isReady = false;
	}
	
	public synchronized int Size() {
		return mIndoorList.size();
	}
	
	public synchronized IndoorObject GetObject(Integer id) {
		IndoorObject obj = mIndoorList.get(id);
		return obj;
	}
	
	/**
	 * Returns the stored instance, which may not be the argument, so callers should continue with
	 * the return value.
	 */
	public synchronized IndoorObject Add(Integer id, IndoorObject indoor) {
		IndoorObject preObj = GetObject(id);
		
		if(preObj == null) {
			mIndoorList.put(id, indoor);
			preObj = indoor;
		}
		else if(preObj.isPreviewInfo()) {
			preObj.update(indoor);
		}
		
		return preObj;
	}
	
	boolean isReady() { return isReady; }
	
	public synchronized void Finalize() {
		isReady = true;
	}
	
	
	public synchronized Integer Parse(BuildingList bl, JsonParser jp) {
	
		try {
			SmartLog.getInstance().d(TAG, "START - ParseIndoorList");
			
			BuildingObject tmpBO = null;
			
			while(jp.nextToken() != JsonToken.END_ARRAY) {
				IndoorObject io = new IndoorObject();
				int err = io.parseObject(jp);
				
				// The preview flag is set before the error check. This lets a later fuller parse
				// refresh the entry through update.
				io.setPreviewInfo(true);
				
				if(err != 0) {
					return err;
				}
				
				// Reassigned so the building link below uses the map's instance rather than the
				// duplicate.
				io = Add(io.mId, io);
				
				if(bl != null) {
					
					BuildingObject bo = bl.GetObjectByID(io.getBuildingID());
						
					if(bo != null) {
						if (!bo.IsIndoorComplete()) {
							bo.addIndoor(io);
						}
					}
	
					// tmpBO is the previous entry's building. For buildings A, A, B, building A is
					// completed when B appears, and B is completed after the loop. A null lookup
					// result becomes tmpBO in the same way.
					if(tmpBO == null) {
						tmpBO = bo;
					}
					else if (tmpBO != bo){
						if (tmpBO != null) {
							tmpBO.setIndoorComplete();
							tmpBO = bo;
						} 
					}
				}
			}
			
			if (tmpBO != null) {
				tmpBO.setIndoorComplete();
			}
			
			Finalize();

			SmartLog.getInstance().d(TAG, "END - ParsePreviewInfo");
		}catch (Exception e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}
		
		return 0;
	}

	/**
	 * Adds one object without the preview flag and without touching buildings or isReady. On an
	 * error nothing is added.
	 */
	public synchronized Integer ParseIndoor(JsonParser jp) {
			
		IndoorObject io = new IndoorObject();
		int err = io.parseObject(jp);
			
		if(err == 0) {
			
			Add(io.mId, io);
			
		}
		
		return err;			
	}
}
