/*
 * Collects constellation line figures and turns them into scene-graph geometry under one root
 * GLNode. Init parses R.xml.constellation once through GLXmlResParser. A figure is built by
 * StartConstellation, then any AddLine and SetComment calls, then EndConstellation.
 * EndConstellation stores the figure, builds its GeoLines and attaches the node only if GLRenderer
 * reports the figure's centre visible. getNearestConstellation later compares the stored centres
 * against a query point.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;

public class HerbConstellation {
	private static final String TAG = "HerbConstellation";
	/**
	 * Holds up to 100 figures, filled contiguously from index 0 up to _numConstell.
	 */
	private ConstelElem [] _constell = null;
	/**
	 * The figure being built; AddLine and SetComment dereference it, so calling them before
	 * StartConstellation throws NullPointerException.
	 */
	private ConstelElem _curElem = null;
	private int _numConstell = 0;
	/**
	 * Static, so it outlives the instance's arrays; RemoveAll clears it so Init can load again.
	 */
	private static boolean isInit = false;
	private GLNode _constellRoot = null;
	
	private static HerbConstellation sInstance = null;
	
	public static HerbConstellation getInstance() {
		if (sInstance == null) {
			sInstance = new HerbConstellation();
		}
		return sInstance;
	}
	private HerbConstellation()
	{
		_constellRoot = new GLNode();
		_constell = new ConstelElem[100];
	}
	public void SetEditMode(boolean fSet)
	{
		for(int i = 0;i < _numConstell;++i)
		{
			_constell[i].EditMode(fSet);
		}
	}
	public int GetCount()
	{
		return _numConstell;
	}
	public ConstelElem[] GetList()
	{
		return _constell;
	}
	public boolean Init(Context c)
	{
		// Returns false both when already loaded and when parsing fails. isInit is set only after
		// a successful parse, so a failed Init can be retried.
		if(isInit)return false;
		Resources res = c.getResources();
		XmlResourceParser xmlres = null;
		try {
			xmlres = res.getXml(R.xml.constellation);
			GLXmlResParser parser = new GLXmlResParser(xmlres);
			parser.parse();
		} catch (Exception e) {			
			SmartLog.getInstance().e(TAG, "GL XML parsing ERROR");
			return false;
		} finally {
			if (xmlres != null) {
				// Closed in finally so the parser is released on both the success and the error
				// path.
				xmlres.close();
			}
		}
		isInit = true;
		return true;
	}
	/**
	 * Resets to the state the constructor leaves and clears isInit, so the next Init reloads every
	 * figure.
	 */
	public void RemoveAll()
	{
		_constell = null;
		_constell = new ConstelElem[100];
		
		_curElem = null;
		_numConstell = 0;
		_constellRoot = null;
		isInit = false;
		
		_constellRoot = new GLNode();
		_constell = new ConstelElem[100];
	}
	public GLNode GetNode()
	{
		return _constellRoot;
	}
	public void StartConstellation(int id,String name)
	{
		if(_curElem != null)
		{
			_curElem = null;
		}
		_curElem = new ConstelElem(id,name);
	}
	public void AddLine(float ra1,float dec1,float ra2,float dec2)
	{
		_curElem.AddLink(ra1,dec1,ra2,dec2);
	}
	public void SetComment(String comment)
	{
		_curElem.SetComment(comment);
	}
	public void EndConstellation()
	{
		// Stored whether or not it is visible, so edit mode and the nearest-figure search cover
		// every figure.
		_constell[_numConstell++] = _curElem;
		GLNode node = _curElem.GenerateGeometry();
		if(GLRenderer.getInstance().IsVisable(_curElem.ra(), _curElem.dec()))
		{
			_constellRoot.AddChild(node);
		}
		_curElem = null;
	}
	
	/**
	 * Picks the stored centre with the smallest squared ra/dec difference in degrees and returns
	 * "" when none is stored. Before comparing, ra values near opposite ends of 0..360 are brought
	 * onto the same side. For example, a centre at ra 355 with a query at ra 5 becomes -5, so the
	 * difference is 10 rather than 350.
	 */
	public String getNearestConstellation(float ra, float dec) {
		// A figure whose squared distance is 100000 or more is never chosen.
		float nearestDist = 100000;
		int conIndex = -1;
		for (int i = 0; i < _numConstell; i++) {
			float conra = _constell[i].ra();
			float condec = _constell[i].dec();
			if (conra > 270 && conra < 360) {
				if (ra > 0 && ra < 90) {
					conra -= 360;
				}
			} 
			if (ra > 270 && ra < 360) {
				if (conra > 0 && conra < 90) {
					conra += 360;
				}
			} 
			float dist = (conra - ra) * (conra - ra) + (condec - dec) * (condec - dec);
			if (nearestDist > dist) {
				nearestDist = dist;
				conIndex = i;
			}
		}
		if (conIndex == -1) {
			return new String("");
		} else {
			return _constell[conIndex].Name();
		}
	}
	
	/**
	 * One figure: up to 50 star links plus a name, a comment and a centre (ra, dec) that
	 * GenerateGeometry computes.
	 */
	public class ConstelElem extends HerbSpaceElem
	{
		private GeoLines _geo;
		private String _name;
		private String _comment;
		private StarLink [] _list;
		private int _count;
		private float _ra,_dec;
		public ConstelElem(int id) 
		{
			super(id);
			_ra = 0;
			_dec = 0;
			_name = "Unnamed";
			_comment = "";
			_list = new StarLink[50];
			_count = 0;
		}
		public ConstelElem(int id,String name) 
		{
			super(id);
			_ra = 0;
			_dec = 0;
			_name = name;
			_list = new StarLink[50];
			// This constructor leaves _comment null until SetComment is called.
			_count = 0;
		}
		public void SetName(String name)
		{
			_name = name;
		}
		public void SetComment(String cmt)
		{
			_comment = cmt;
		}
		public String Name()
		{
			return _name;
		}
		public String Comment()
		{
			return _comment;
		}
		public float ra()
		{
			return _ra;
		}
		public float dec()
		{
			return _dec;
		}
		public void AddLink(float ra1,float dec1,float ra2,float dec2)
		{
			StarLink link = new StarLink(ra1,dec1,ra2,dec2);
			_list[_count++] = link;
		}
		/**
		 * Uses _geo, so it must run after GenerateGeometry has created it.
		 */
		public void EditMode(boolean fset)
		{
			if(fset)
			{
				// Edit mode uses 0.7 values and the normal state 0.6, which matches the unfocused
				// setting in SetFocus.
				_geo.Set(22,0.7f,0.7f,0.7f,1);
			}else {
				_geo.Set(22,0.6f,0.6f,0.6f,1);
			}
		}
		@Override
		public void SetFocus(boolean fset)
		{
			if(fset)
			{
				_geo.Set(22,1,1,1,1);
			}else {
				_geo.Set(22,0.6f,0.6f,0.6f,1);
			}
		}
		
		/**
		 * Builds the line geometry and sets the centre to the mean of all 2×_count endpoints. It
		 * counts endpoints with ra below 90 and above 270 to detect figures that cross ra 0. With
		 * no links, the division is 0/0 and the centre becomes NaN.
		 */
		public GeoLines GenerateGeometry() {
			_geo = new GeoLines(GLType.DISTANCE);
			_geo.Set(22,0.5f,0.5f,0.5f,0.8f);
			int count1 = 0;
			int count4 = 0;
			for(int i = 0;i < _count;++i)
			{
				StarLink elem = _list[i];
				_geo.AddLine(elem._ra1,elem._dec1,elem._ra2,elem._dec2);
				_ra += elem._ra1;
				_dec += elem._dec1;
				_ra += elem._ra2;
				_dec += elem._dec2;
				if (elem._ra1 < 90) {
					count1 += 1;
				}
				if (elem._ra1 > 270) {
					count4 += 1;
				}
				if (elem._ra2 < 90) {
					count1 += 1;
				}
				if (elem._ra2 > 270) {
					count4 += 1;
				}
			}
			// lines straddle the 0/360 boundary: shift the high side down before averaging
			if(count1 > 0 && count4 > 0)
			{
				// Each endpoint above 270 is taken down by 360. For endpoints 340 and 10, the sum
				// 350 becomes -10, the mean is -5, and the step below turns it into 355.
				_ra -=  count4 * 360;
			}
			_ra /= _count * 2;
			if( _ra < 0)
			{
				_ra += 360;
			}
			_dec /= _count * 2;
			_geo.Generate();
			return _geo;
		}
	}
	/**
	 * The two endpoints of one drawn line, as ra and dec pairs.
	 */
	public class StarLink
	{
		public float _ra1,_dec1;
		public float _ra2,_dec2;
		public StarLink(float ra1,float dec1,float ra2,float dec2)
		{
			_ra1 = ra1;
			_dec1 = dec1;
			_ra2 = ra2;
			_dec2 = dec2;
		}
	}
}
