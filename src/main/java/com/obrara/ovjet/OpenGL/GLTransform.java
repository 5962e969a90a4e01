/*
 * A scene node that owns a GLFrame and turns Set calls with GLVALUE codes into moves, translations
 * and rotations of that frame. The vector and x/y/z overloads handle location and translation, the
 * single-value overload handles moves and rotations, and any code an overload does not test is
 * ignored. ISTRANSFORM lists exactly the codes these overloads handle, and Render applies the
 * frame as a camera or an actor transform.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLTransform extends GLNode {

	private GLFrame			_frame = null;
	private boolean			_IsCamera;
	
	/**
	 * isCamera fixes, for the life of the node, which transform Render applies.
	 */
	public GLTransform(boolean isCamera) {
		_IsCamera = isCamera;
		_KeepMatrix = true;
		_frame = new GLFrame();
	}
	
	public static boolean ISTRANSFORM(int type) {
		return type == GLVALUE.LOCATION || type == GLVALUE.MOVEFORWARD 
		|| type == GLVALUE.MOVEUP || type == GLVALUE.MOVERIGHT || type == GLVALUE.TRANSWORLD 
		|| type == GLVALUE.TRANSLOCAL || type == GLVALUE.ROTATEX 
		|| type == GLVALUE.ROTATEY || type == GLVALUE.ROTATEZ 
		|| type == GLVALUE.ROTATESPHEREX || type == GLVALUE.ROTATESPHEREY
		|| type == GLVALUE.ROTATESPHEREZ;
	}
	
	public void Reset() {
		_frame.Reset();
	}

	@Override
	public void Set(int type, final GLVector3 pos) {		
		if (type == GLVALUE.LOCATION)
			_frame.SetLocation(pos);	
		else if (type == GLVALUE.TRANSWORLD)
			_frame.TranslateWorld(pos);
		else if (type == GLVALUE.TRANSLOCAL)
			_frame.TranslateLocal(pos.x(),pos.y(),pos.z());
	}
	
	@Override
	public void Set(int type, float x, float y, float z) {		
		if (type == GLVALUE.LOCATION)
			_frame.SetLocation(new GLVector3(x,y,z));	
		else if (type == GLVALUE.TRANSWORLD)
			_frame.TranslateWorld(x,y,z);
		else if (type == GLVALUE.TRANSLOCAL)
			_frame.TranslateLocal(x,y,z);
	}
	
	@Override
	public void Set(int type, final float value) {
		if (type == GLVALUE.MOVEFORWARD)
			_frame.MoveForward(value);
		else if (type == GLVALUE.MOVEUP)
			_frame.MoveUp(value);
		else if (type == GLVALUE.MOVERIGHT)
			_frame.MoveRight(value);	
		else if (type == GLVALUE.ROTATEY)
			_frame.RotateLocalY(value);	
		else if (type == GLVALUE.ROTATEX)
			_frame.RotateLocalX(value);	
		else if (type == GLVALUE.ROTATEZ)
			_frame.RotateLocalZ(value);
		else if (type == GLVALUE.ROTATESPHEREY)
			_frame.RotateSphereY(value);	
		else if (type == GLVALUE.ROTATESPHEREX)
			_frame.RotateSphereX(value);	
		else if (type == GLVALUE.ROTATESPHEREZ)
			_frame.RotateSphereZ(value);
	}

	public GLVector3 Location() {
		return _frame.Location();
	}
	
	public GLVector3 Up() {
		return _frame.Up();
	}
	
	public GLVector3 Forward() {
		return _frame.Forward();
	}
	
	@Override
	public void Render(GL10 gl) {	
		if (_IsCamera == true)
			_frame.ApplyCameraTransform(gl);
		else
			_frame.ApplyActorTransform(gl);	
	}
}
