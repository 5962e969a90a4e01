/*
 * Describes one GL light as ambient, diffuse and specular colors plus a position, all set through
 * numeric type codes. On Render it either loads them into GL_LIGHT0 and enables lighting, or
 * disables both. Switch only flips the flag that the next Render reads.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLLight extends GLNode {
	private float[] _specular = new float[4];
	private float[] _diffuse = new float[4];
	private float[] _ambient = new float[4];
	/**
	 * In GL, a fourth position value of 1 marks a point light and 0 a directional one; the
	 * three-value setter always writes 1.
	 */
	private float[] _pos = new float[4];

	private float _shininess;
	private boolean _turnOn;

	public GLLight()
	{
		_specular[0] = 1.0f;_specular[1] = 1.0f;
		_specular[2] = 1.0f;_specular[3] = 1.0f;		
		_diffuse[0] = 0.1f;	_diffuse[1] = 0.1f;
		_diffuse[2] = 0.1f;	_diffuse[3] = 1.0f;		
		_ambient[0] = 0.9f;	_ambient[1] = 0.9f;
		_ambient[2] = 0.9f;	_ambient[3] = 1.0f;		
		_shininess = 0.0f;
		_KeepMatrix = true;
		_turnOn = true;
	}

	@Override
	public void Set(int type, float val) {
		if(type == 20)
			_shininess = val;
	}
	@Override
	public void Set(int type, GLVector3 pos) {
		if(type == 21) {
			_pos[0] = pos.x();_pos[1] = pos.y();
			_pos[2] = pos.z();_pos[3] = 1.0f;
		}		
	}
	@Override
	public void Set(int type, float r, float g, float b) {
		// Codes 17, 18, 19 and 21 pick ambient, diffuse, specular and position; this form fixes
		// alpha, or the position's w, at 1.
		if(type == 17) {
			_ambient[0] = r;_ambient[1] = g;
			_ambient[2] = b;_ambient[3] = 1.0f;
		} else if(type == 18) {
			_diffuse[0] = r;_diffuse[1] = g;
			_diffuse[2] = b;_diffuse[3] = 1.0f;
		} else if(type == 19) {
			_specular[0] = r;_specular[1] = g;
			_specular[2] = b;_specular[3] = 1.0f;
		} else if(type == 21) {
			_pos[0] = r;_pos[1] = g;
			_pos[2] = b;_pos[3] = 1.0f;
		}
	}	
	@Override
	public void Set(int type, float r, float g, float b, float a) {
		if(type == 17) {
			_ambient[0] = r;_ambient[1] = g;
			_ambient[2] = b;_ambient[3] = a;
		} else if(type == 18) {
			_diffuse[0] = r;_diffuse[1] = g;
			_diffuse[2] = b;_diffuse[3] = a;
		} else if(type == 19) {
			_specular[0] = r;_specular[1] = g;
			_specular[2] = b;_specular[3] = a;
		} else if(type == 21) {
			// The four-value form lets the caller set w; for example, w 0 makes the light
			// directional along (r,g,b).
			_pos[0] = r;_pos[1] = g;
			_pos[2] = b;_pos[3] = a;
		}
	}
	@Override
	public void Render(GL10 gl) {
		if(_turnOn) {
		    gl.glEnable(GL10.GL_LIGHTING);
			gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_AMBIENT,_ambient,0);
			gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_DIFFUSE,_diffuse,0);
			gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_SPECULAR,_specular,0);
			// GL transforms the position by the modelview matrix current at this call, so where
			// the light ends up depends on what was rendered before it.
			gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_POSITION,_pos,0);	
		    gl.glEnable(GL10.GL_LIGHT0);
		} else {
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_LIGHT0);
		}
	}
	
	public void Switch(boolean on) {
		_turnOn = on;
	}
}
