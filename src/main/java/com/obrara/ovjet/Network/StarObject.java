/*
 * Holds a sky object placed by right ascension and declination, and turns those two angles into a
 * unit direction vector for the OpenGL code. SetPos stores the angles, copies them into the
 * inherited map location and rebuilds the vector that getVector returns, so getVector gives null
 * until SetPos has run. Focus calls go to the attached space element only when one is set.
 */
package com.obrara.ovjet.Network;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.OpenGL.GLMatrix;
import com.obrara.ovjet.OpenGL.GLType;
import com.obrara.ovjet.OpenGL.GLVector3;
import com.obrara.ovjet.OpenGL.HerbSpaceElem;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class StarObject extends HerbObject{
	private static final String TAG = "StarObject";
	
    protected float 				_ra, _dec; 
    protected GLVector3 			_dir;
    protected HerbSpaceElem 		_geo=null;

    public StarObject(){
        super(-1, 5);
        mSubType = 1;
        mName="";
    }
    public StarObject(Integer id, String name){
    	super(id, 5);
    	mSubType = 1;
    	mName=name;
    }    
    public void SetFocus(boolean fset){ if(_geo != null) _geo.SetFocus(fset); }
    public void SetGeo(HerbSpaceElem geo){ _geo = geo; }

    public void setName(String name){ mName = new String(name); }
    
	@Override
	public void SetPos(Double lat, Double lon){
		Log.d(TAG, "SetPos. [xpos:"+lon+" ypos:" +lat+ "]");
		// The longitude becomes the right ascension and the latitude becomes the declination.
		SetPos((float)lon.doubleValue(), (float)lat.doubleValue());
	}
	
	// Computes the unit direction vector: tilt by declination, then turn by right ascension
	public void SetPos(float ra, float dec){
		_ra = ra;
		_dec = dec;
		// Degrees are scaled to integer microdegrees with the declination as the latitude, so dec
		// 37.5 gives 37500000.
		mLocation = new GeoPoint((int)(_dec * 1E6), (int)(_ra * 1E6));
    	
    	GLVector3 point = new GLVector3(1.0f, 0.0f, 0.0f);
    	GLMatrix mrot = new GLMatrix();
    	mrot.Rotate(GLType.DEG2RAD(dec), 0.0f, 1.0f, 0.0f);
    	GLVector3 tilted = mrot.RotateVector(point);
    	// Resetting the matrix keeps the second turn from compounding the first. With ra and dec
    	// both 0 the vector stays (1, 0, 0).
    	mrot.Identity();
    	mrot.Rotate(GLType.DEG2RAD(ra), 0.0f, 0.0f, 1.0f);
    	
    	_dir = mrot.RotateVector(tilted);
	}
    
    public GLVector3 getVector(){
    	return _dir;
    }
    
    public void update(StarObject obj){
        super.update(obj);
    	mName = obj.mName;
    	
        _ra = obj._ra;
        _dec = obj._dec;
		Log.d(TAG, "Updated. [ra:"+_ra+" dec:" +_dec+ "]");
    }

	@Override
	protected void parseDetailInfo(String currentName, JsonParser jp) throws IOException {	
		
	}

}
