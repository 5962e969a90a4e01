/*
 * Represents a statue as a base object plus an outline of map points and a floor count, and reads
 * the outline from a ShapeList field. The base parser hands each field name to parseDetailInfo,
 * which sends ShapeList text to parseShapeList, and each point there goes through addShapePoint.
 * The shape-only flag marks an object built from outline data alone, so that a later full record
 * can replace its data through update.
 */
package com.obrara.ovjet.Network;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.log.SmartLog;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;

public class StatueObject extends HerbObject{	
	private static final String TAG = StatueObject.class.getSimpleName();
	private static final String JSON_OBJECT_SHAPELIST = "ShapeList";
    
    private ArrayList<GeoPoint> mShape = null;
    private Integer mFloor = 0;
    private boolean mShapeOnly = false;
    
    public StatueObject() {
    	super(8);
    	mShape = new ArrayList<GeoPoint>();
    }    
    
    public StatueObject(int id) {
    	super(8);
    	mId = id;
    }
    
    public static StatueObject createNewStatue(int id, String name, double lat, double lon, int[] latList, int[] lonList) {
    	StatueObject ret = new StatueObject();
		ret.mId = id;
		ret.mName = name;
		ret.SetPos(lat, lon);
		// Each point pairs latList[i] with lonList[i] as microdegrees, so lonList needs at least
		// as many entries as latList.
		int n = latList.length;
		for (int i = 0; i < n; i++) {
			ret.mShape.add(new GeoPoint(latList[i], lonList[i]));
		}
		ret.SetShapeOnly();
		return ret;
    }
    
    public void update(StatueObject obj){    	
    	// Only a shape-only or preview object takes the new data; the existing outline is kept and
    	// the shape-only flag is cleared.
    	if (mShapeOnly || mIsPreviewInfo) {
    		super.update(obj);
	    	mFloor = obj.mFloor;
	    	mShapeOnly = false;
    	}
    }
    
    public Integer Parse(IndoorList indoorList, JsonParser jp){
    	try{
	    	return 0;
	    }
	    catch(Exception e){
	    	SmartLog.getInstance().e(TAG, e.toString());
			return 3;
	    }
    }

	@Override
	protected void parseDetailInfo(String fieldName, JsonParser jp) throws IOException {
		if (fieldName.equals(JSON_OBJECT_SHAPELIST)) {
			parseShapeList(jp);
		}  
	}
	
    public Integer parseShapeList(JsonParser jp){
    	try {
			// Expects text such as "x y,x y", with pairs split on commas, each pair split on a
			// single space, and x first. On a bad pair 3 is returned, and points already added
			// remain.
			String data = jp.getText();
			String[] item = data.split(",");
			for (String s: item) {
				String positions[] = s.split(" ");
				double posx = Double.parseDouble(positions[0]);
				double posy = Double.parseDouble(positions[1]);
				addShapePoint(posx,posy);
			}			
    	} catch (Exception e) {
    		SmartLog.getInstance().e(TAG, e.toString());
			return 3;
    	}
		return 0;    	
    }
    
    // Converts degrees to microdegrees rounded to a multiple of 10
    synchronized public void addShapePoint(double x, double y) {
		// y is the latitude and x the longitude. Example: y = 37.1234567 gives 37123456, plus 5
		// gives 37123461, and dividing then multiplying by 10 gives 37123460.
		int ix = ((int)(y * 1000000) + (y < 0 ? -5 : 5)) / 10 * 10;
		int iy = ((int)(x * 1000000) + (x < 0 ? -5 : 5)) / 10 * 10;
		mShape.add(new GeoPoint(ix, iy));
    }    
    
    public int GetFloors(){ return mFloor; }
    public ArrayList<GeoPoint> GetShape(){
    	return mShape;
    }  
    public Object[] GetShapeArray(){
    	return mShape.toArray();
    }
    
    public boolean IsShapeOnly(){
    	return mShapeOnly;
    }
    
    public void SetShapeOnly(){
    	mShapeOnly = true;
    }
}
