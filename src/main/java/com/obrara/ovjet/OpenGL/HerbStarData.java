/*
 * Loads a compact star catalogue from an XML resource into five dot layers under one shared scene
 * node. The private constructor calls RemoveAll to build the root and the layers. Init runs
 * GLXmlResParser over the resource. AddStar files a visible star into a layer by magnitude, and
 * Generate builds all five layers.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;

import javax.microedition.khronos.opengles.GL10;

public class HerbStarData {

	private static final String TAG = "HerbStarData";

	private static HerbStarData sInstance = null;
	/**
	 * Static flag: true after a successful parse, and false after RemoveAll or a failed parse.
	 */
	private static boolean isInit = false;
	
    private Context 						_context = null;	
	private GLNode 				    		_starRoot = null;

	private GeoSpaceDots 					_grade0 = null;
	private GeoSpaceDots 					_grade1 = null;
	private GeoSpaceDots 					_grade2 = null;
	private GeoSpaceDots 					_grade3 = null;
	private GeoSpaceDots 					_grade4 = null;
		
	/**
	 * Has no effect.
	 */
	public void ResetTexture(GL10 gl) {		
		return;
	}	

	public static HerbStarData getInstance() {
		if(sInstance==null) {
			sInstance = new HerbStarData();
		}
		return sInstance;
	}
	
	private HerbStarData() {
		RemoveAll();
	}
	
	/**
	 * Returns false at once when already loaded. Any exception while parsing is logged and
	 * reported as false, which leaves isInit clear so a later call tries again. It does not call
	 * Generate.
	 */
	public boolean Init(Context context) {
		if(isInit) return false;
		
		_context = context;

		Resources r = context.getResources();
		try {
			XmlResourceParser xrp = r.getXml(R.xml.stardb_compact);						 
			GLXmlResParser glParser = new GLXmlResParser(xrp);
			glParser.parse();
		
			isInit = true;
		}
		catch(Exception e) {
			SmartLog.getInstance().e(TAG, "GL XML parsing ERROR");
			isInit = false;
		}
		
		return isInit;
	}
	
	public void RemoveAll() {
		_starRoot = null;
		_grade0 = null;
		_grade1 = null;
		_grade2 = null;
		_grade3 = null;
		_grade4 = null;
		
		_starRoot = new GLNode();

		// Layers run from grade0, with the largest size value, down to grade4 with the smallest;
		// all five share one distance.
		_grade0 = new GeoSpaceDots(GLType.DISTANCE - 5, 6.f);
		_grade1 = new GeoSpaceDots(GLType.DISTANCE - 5, 5.f);
		_grade2 = new GeoSpaceDots(GLType.DISTANCE - 5, 4.f);
		_grade3 = new GeoSpaceDots(GLType.DISTANCE - 5, 3.f);
		_grade4 = new GeoSpaceDots(GLType.DISTANCE - 5, 2.f);

		_grade0.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
		_grade1.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
		_grade2.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
		_grade3.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
		_grade4.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
		
		_starRoot.AddChild(_grade0);
		_starRoot.AddChild(_grade1);
		_starRoot.AddChild(_grade2);
		_starRoot.AddChild(_grade3);
		_starRoot.AddChild(_grade4);
			
		isInit=false;
	}
	
	/**
	 * Stars outside the visible region are dropped, and the thresholds are strict. For example,
	 * mag 2.5 and mag exactly 3 both go to grade3, while mag 0.8 or lower goes to grade0.
	 */
	void AddStar(float ra, float dec, float mag) {
		if( GLRenderer.getInstance().IsVisable(ra,dec) ) {
			if(mag>3.f) _grade4.AddDot(ra,dec);
			else if(mag>2.2f) _grade3.AddDot(ra,dec);
			else if(mag>1.5f) _grade2.AddDot(ra,dec);
			else if(mag>0.8f) _grade1.AddDot(ra,dec);
			else _grade0.AddDot(ra,dec);
		}
	}
	
	/**
	 * Builds each layer from the dots it has collected through AddStar.
	 */
	void Generate() {
		_grade0.Generate();
		_grade1.Generate();
		_grade2.Generate();
		_grade3.Generate();
		_grade4.Generate();
	}

	public GLNode GetNode() { return _starRoot; }	
}
