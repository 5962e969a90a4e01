/*
 * Holds a scene node with one textured GeoBelt behind a singleton. Init builds the belt once with
 * the given Context and attaches it to the root. ResetTexture reloads the texture using that
 * stored Context, and RemoveAll drops the belt and root so Init can rebuild them.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;

import com.obrara.ovjet.R;

import javax.microedition.khronos.opengles.GL10;

public class HerbMilkyway {
	private static final String TAG = "HerbMilkyway";
	private GLNode _root = null;
	private GeoBelt _milki = null;
	private Context _context = null;
	
	private static HerbMilkyway sInstance = null;
	
	public static HerbMilkyway getInstance() {
		if (sInstance == null) {
			sInstance = new HerbMilkyway();
		}
		return sInstance;
	}
	
	private HerbMilkyway() {
		// Reuses RemoveAll so the instance starts with an empty root and isInit false.
		RemoveAll();
	}
	public void ResetTexture(GL10 gl)
	{
		// Needs a prior Init; before that _milki is null.
		_milki.ResetTexture(gl, _context);
	}
	private static boolean isInit = false;
	public boolean Init(Context c)
	{
		if(isInit)return false;
		_context = c;
		_milki = new GeoBelt(GLType.DISTANCE + 70,GLType.DISTANCE * 2,false);
		_milki.Set(22,0.7f,0.7f,0.7f,1.0f);
		_milki.SetTexture(R.drawable.milkyway);
		_root.AddChild(_milki);
		// Angles are passed in radians, converted from 60 and 10 degrees.
		_milki.Set(14,GLType.DEG2RAD(60f));
		_milki.Set(16,GLType.DEG2RAD(10f));
		isInit = true;
		return true;
	}
	public void RemoveAll()
	{
		// Clears isInit, so the next Init adds a new belt to the fresh root.
		_root = null;
		_milki = null;
		_root = new GLNode();
		isInit = false;
	}
	void Generate()
	{
	}
	public void Show(boolean fset)
	{
		_root.Show(fset);
	}
	public GLNode GetNode()
	{
		return _root;
	}
}
