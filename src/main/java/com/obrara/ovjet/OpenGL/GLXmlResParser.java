/*
 * Builds a GLNode tree from an Android XML resource, and as a side effect feeds star and
 * constellation data to the HerbStarData and HerbConstellation singletons. parse walks the
 * pull-parser events once. GLNode and GeoSpacePatch start tags push a node onto a stack, which
 * attaches it as a child of the node below, and their end tags pop it. Property tags such as
 * TEXTURE, COLOR, POS and the rotations apply to _pCur, the node on top of the stack, so they must
 * appear inside an open node element.
 */
package com.obrara.ovjet.OpenGL;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GLXmlResParser {
	
	private XmlResourceParser _rscParser = null;
	private GLNode	_pRoot = null;
	private GLNode _pCur = null;
	private ArrayList<GLNode> _stack = new ArrayList<GLNode>();
	
	public GLXmlResParser(XmlResourceParser xrp) {
		_rscParser = xrp;
	}
	
	/**
	 * The first node pushed on an empty stack becomes the root; each later node is added as a
	 * child of the stack top before becoming the new top.
	 */
	private void pushNode(GLNode n)
	{
		GLNode current;
		if (_stack.size() == 0) {
			_pRoot = n;
			_pCur = n;
			// peek and add
			_stack.add(_pCur);
		} else {
			// peek& add
			current = _stack.get(_stack.size()-1);
			_pCur = n;
			current.AddChild(_pCur);
			// push
			_stack.add(_pCur);
		}
	}
	/**
	 * Returns the removed top, or null on an empty stack; _pCur falls back to the new top, or to
	 * null once the last node is popped, while _pRoot is left set.
	 */
	private GLNode popNode()
	{
		GLNode last;
		if (_stack.size() == 0) {
			last = null;
		} else if (_stack.size() == 1) {
			last = _stack.get(0);
			_stack.clear();
			_pCur = null;
		} else {
			last = _stack.get(_stack.size()-1);
			_stack.remove(_stack.size()-1);
			_pCur = _stack.get(_stack.size()-1);
		
		}
		return last;
		
	}
	public GLNode parse() throws XmlPullParserException, IOException { 
		_pRoot = null;
		
		// Advances past the first event before the loop reads a type.
		_rscParser.next();
		int eventType = _rscParser.getEventType(); 

		while (eventType != XmlPullParser.END_DOCUMENT) { 
			GLNode node;
			
			switch(eventType){ 
				case XmlPullParser.START_DOCUMENT: 
					break; 
				case XmlPullParser.START_TAG: 
					// Tags not matched by any branch are ignored.
					if (_rscParser.getName().equals("GLNode")) {
						node = new GLNode();
						 pushNode(node);
					} else if (_rscParser.getName().equals("GeoSpaceDots")) {
						// stars are generated at the end tag
						
					} else if (_rscParser.getName().equals("AddDot")) {
						// Missing ra, dec or mag attributes fall back to 0.
						Float ra = _rscParser.getAttributeFloatValue(null, "ra", 0);
						Float dec = _rscParser.getAttributeFloatValue(null,  "dec", 0);
						Float mag = _rscParser.getAttributeFloatValue(null, "mag", 0);
						
						HerbStarData.getInstance().AddStar(ra, dec, mag);
						
					} else if (_rscParser.getName().equals("GeoSpacePatch")) {
						String strDistance = _rscParser.getAttributeValue(null, "DISTANCE");
						String strWidth = _rscParser.getAttributeValue(null, "WIDTH");
						String strHeight = _rscParser.getAttributeValue(null, "HEIGHT");
						
						// Unlike the AddDot attributes, these are parsed from strings with no
						// default, so a malformed value throws NumberFormatException and ends the
						// parse.
						Float fDistance = new Float(strDistance);
						Float fWidth = new Float(strWidth);
						Float fHeight = new Float(strHeight);
						
						GeoSpacePatch node2 = new GeoSpacePatch(fDistance, fWidth, fHeight);
						pushNode(node2);
	        		} else if (_rscParser.getName().equals("TEXTURE")) {
	        			Integer nres = _rscParser.getAttributeResourceValue(null, "RESID", 0);
	        			// A missing RESID gives 0.
	        			_pCur.SetTexture(nres);
	        		} else if (_rscParser.getName().equals("COLOR")) {
	        			String strRed = _rscParser.getAttributeValue(null, "R");
	        			String strGreen = _rscParser.getAttributeValue(null, "G");
	        			String strBlue = _rscParser.getAttributeValue(null, "B");
	        			String strAlpha = _rscParser.getAttributeValue(null, "A");
	        			Float r = new Float(strRed);
	        			Float g = new Float(strGreen);
	        			Float b = new Float(strBlue);
	        			Float a = new Float(strAlpha);
	        			
	        			_pCur.Set(22, r,g,b,a);
	        		} else if (_rscParser.getName().equals("POS")) {
	        			
	        			String strX = _rscParser.getAttributeValue(null, "x");
	        			String strY = _rscParser.getAttributeValue(null, "y");
	        			String strZ = _rscParser.getAttributeValue(null, "z");
	        			Float x = new Float(strX);
	        			Float y = new Float(strY);
	        			Float z = new Float(strZ);
	        			_pCur.SetPos(x, y, z);
	        			
	        			
	        		} else if (_rscParser.getName().equals("GENERATE")) {
	        			_pCur.Generate();
	        		} else if (_rscParser.getName().equals("ROTATEX")) {
	        			String strDeg = _rscParser.getAttributeValue(null, "DEG");
	        			Float deg = new Float(strDeg);
	        			// Degrees from the file are converted to radians before storing; ROTATEX,
	        			// ROTATEY and ROTATEZ use keys 12, 11 and 13.
	        			_pCur.Set(12, GLType.DEG2RAD(deg));
	        		} else if (_rscParser.getName().equals("ROTATEY")) {
	        			String strDeg = _rscParser.getAttributeValue(null, "DEG");
	        			Float deg = new Float(strDeg);
	        			_pCur.Set(11, GLType.DEG2RAD(deg));
	        		} else if (_rscParser.getName().equals("ROTATEZ")) {
	        			String strDeg = _rscParser.getAttributeValue(null, "DEG");
	        			Float deg = new Float(strDeg);
	        			_pCur.Set(13, GLType.DEG2RAD(deg));
	        		} else if (_rscParser.getName().equals("Constellation")) {
	        			String strID = _rscParser.getAttributeValue(null, "id");
	        			Integer id = new Integer(strID);
	        			String name = _rscParser.getAttributeValue(null, "name");
	        			HerbConstellation.getInstance().StartConstellation(id, name);
	        			
	        		} else if (_rscParser.getName().equals("Comment")) {
	        			String comment = _rscParser.getAttributeValue(null, "value");
	        			HerbConstellation.getInstance().SetComment(comment);
	        		} else if (_rscParser.getName().equals("AddLine")) {
	        			
	        			String strRa1 = _rscParser.getAttributeValue(null, "ra1");
	        			Float ra1 = new Float(strRa1);
	        			String strDec1 = _rscParser.getAttributeValue(null, "dec1");
	        			Float dec1 = new Float(strDec1);
	        			
	        			String strRa2 = _rscParser.getAttributeValue(null, "ra2");
	        			Float ra2 = new Float(strRa2);
	        			String strDec2 = _rscParser.getAttributeValue(null, "dec2");
	        			Float dec2 = new Float(strDec2);
	        			
	        			HerbConstellation.getInstance().AddLine(ra1, dec1, ra2, dec2);
	        			
	        		}
					break; 
				case XmlPullParser.END_TAG: 
					// Only GLNode and GeoSpacePatch pop, matching the only two start tags that
					// push.
					if (_rscParser.getName().equals("GLNode")) {
						popNode();
					
					} else if (_rscParser.getName().equals("GeoSpacePatch")) {
						popNode();
						
					} else if (_rscParser.getName().equals("GeoSpaceLines")) {
						// GeoSpaceLines opens no node, so nothing is popped here.
						
					} else if (_rscParser.getName().equals("GeoSpaceDots")) {
						HerbStarData.getInstance().Generate();
					} else if (_rscParser.getName().equals("Constellation")) {
						HerbConstellation.getInstance().EndConstellation();
					}
					break; 
			} 
			
			// next() returns the new event type, so the loop ends on END_DOCUMENT.
			eventType = _rscParser.next(); 

		} 
		
		// The root survives the final pop, so the whole tree is returned; it is null if the
		// resource held no GLNode or GeoSpacePatch element.
		return _pRoot;
	}
}
