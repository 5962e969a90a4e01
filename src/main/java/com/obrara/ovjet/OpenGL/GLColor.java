/*
 * Holds a constant RGBA color, white by default, that Render makes current; it also switches off
 * per-vertex color arrays so that this color is the one used.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLColor extends GLNode {
	private float _red = 1.0f;
	private float _green = 1.0f;
	private float _blue = 1.0f;
	private float _alpha = 1.0f;	
	public GLColor() {
		_KeepMatrix = true;
	}
	
	@Override
	public void Set(int type, float r, float g, float b, float a) {
		// Code 22 is the only code that changes the color; other codes are ignored.
		if(type == 22) {
			_red = r;
			_green = g;
			_blue = b;
			_alpha = a;
		}
	}
	
	@Override
	public void Render(GL10 gl) {
		gl.glColor4f(_red,_green,_blue,_alpha);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
