/*
 * Sets up the viewport, the projection and the modelview matrix at the start of a frame, then
 * turns on depth testing and alpha blending for the nodes drawn after it. Type 0 gives a
 * perspective projection; any other type gives an orthographic box the size of the viewport. Set
 * calls with transform codes go to the camera's GLTransform, and the other codes change the
 * perspective values the next Render reads.
 */
package com.obrara.ovjet.OpenGL;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

public class GLCamera extends GLNode {
	GLTransform _Transform = null;
	
	int _type,_w,_h;
	float _aspect,_near,_far,_fovy;

	public GLCamera(int type,int w,int h) {
		_type = type;
		_w = w;_h = h;
		// A zero height would make the aspect ratio infinite, so it is clamped to 1; for example,
		// 800x0 becomes an aspect of 800.
		if(h == 0)
			_h = 1;
		_aspect = (float)_w/_h;
		_near = 1.0f;
		_far = 2000.0f;
		_fovy = 40.0f;
		_KeepMatrix = true;
		_Transform = new GLTransform(true);
	}
	
	public void OnResize(int w,int h) {
		_w = w;
		_h = h;
		if(h == 0)
			_h = 1;
		_aspect = (float)_w/_h;
	}
	public void Reset() {
		_Transform.Reset();
	}
	@Override
	public void Set(int type, float v1, float v2, float v3) {
		if(GLTransform.ISTRANSFORM(type))
			_Transform.Set(type, v1, v2, v3);
	}	
	@Override
	public void Set(int type, GLVector3 pos) {
		if(GLTransform.ISTRANSFORM(type))
			_Transform.Set(type, pos);
	}
	@Override
	public void Set(int type, float val) {
		// Transform codes are checked first, so codes 2, 3 and 4 set the field of view, the near
		// plane and the far plane only if they are not transform codes.
		if(GLTransform.ISTRANSFORM(type))
			_Transform.Set(type, val);
		else if(type == 2)
			_fovy = val;
		else if(type == 3)
			_near = val;
		else if(type == 4)
			_far = val;
	}
	public GLVector3 Location() {
		return _Transform.Location();
	}
	public GLVector3 Up() {
		return _Transform.Up();
	}
	public GLVector3 Forward() {
		return _Transform.Forward();
	}
	@Override
	public void Render(GL10 gl) {
		gl.glViewport(0,0,_w,_h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		if(_type == 0)
		    GLU.gluPerspective(gl,_fovy,_aspect,_near,_far);
		else
			GLU.gluOrtho2D(gl,-(float)_w/2,(float)_w/2,-(float)_h/2,(float)_h/2);
		
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
		// The camera transform is applied right after the identity load, so it becomes the base of
		// the modelview matrix for everything drawn later.
		_Transform.Render(gl);
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
	}	
}
