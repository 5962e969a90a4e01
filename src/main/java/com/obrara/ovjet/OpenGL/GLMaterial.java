/*
 * Holds ambient, diffuse and specular colors and a shininess for surface lighting, changed through
 * the same codes 17 to 20 that GLLight uses. On Render it writes them to GL as the material for
 * both faces. GLGeometry owns one and renders it before drawing, so these values apply to that
 * geometry's vertices.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLMaterial extends GLNode{
	
	private float[] _specular = new float[4];
	private float[] _diffuse = new float[4];
	private float[] _ambient = new float[4];
	private float _shininess;
	
	public GLMaterial() {
		_specular[0] = 1.0f;_specular[1] = 1.0f;_specular[2] = 1.0f;_specular[3] = 1.0f;		
		_diffuse[0] = 0.1f;	_diffuse[1] = 0.1f;	_diffuse[2] = 0.1f;	_diffuse[3] = 1.0f;		
		_ambient[0] = 0.9f;	_ambient[1] = 0.9f;	_ambient[2] = 0.9f;	_ambient[3] = 1.0f;		
		_shininess = 0.0f;
		_KeepMatrix = true;
	}
	
	/**
	 * Lets an owner such as GLGeometry check whether a code belongs here; 17 to 20 are the only
	 * codes that any Set below reacts to.
	 */
	public static boolean ISMATERIAL(int type) {
		return (type == 17 || type == 18 ||
				type == 19 || type == 20)?true:false;
	}
	
	@Override
	public void Set(int type, float val) {
		if(type == 20)
			_shininess = val;
	}
	
	@Override
	public void Set(int type, float r, float g, float b) {
		// Three-value colors get an alpha of 1; for example, Set(18, .5f, .5f, .5f) makes diffuse
		// (.5, .5, .5, 1).
		if(type == 17) {
			_ambient[0] = r;_ambient[1] = g;
			_ambient[2] = b;_ambient[3] = 1.0f;
		}
		else if(type == 18) {
			_diffuse[0] = r;_diffuse[1] = g;
			_diffuse[2] = b;_diffuse[3] = 1.0f;
		}
		else if(type == 19) {
			_specular[0] = r;_specular[1] = g;
			_specular[2] = b;_specular[3] = 1.0f;
		}
	}	
	
	@Override
	public void Set(int type, float r, float g, float b, float a) {
		// The four-value form keeps the given alpha; code 20 is not handled here, so shininess
		// comes only from the one-value Set.
		if(type == 17) {
			_ambient[0] = r;_ambient[1] = g;
			_ambient[2] = b;_ambient[3] = a;
		} else if(type == 18) {
			_diffuse[0] = r;_diffuse[1] = g;
			_diffuse[2] = b;_diffuse[3] = a;
		} else if(type == 19) {
			_specular[0] = r;_specular[1] = g;
			_specular[2] = b;_specular[3] = a;
		}
	}
	
	@Override
	public void Render(GL10 gl) {
		// Applied to both front and back faces, the only face value GL ES 1.x accepts.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,GL10.GL_AMBIENT,_ambient,0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,GL10.GL_DIFFUSE,_diffuse,0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,GL10.GL_SPECULAR,_specular,0);
		// GL ES accepts shininess from 0 to 128; the default of 0 gives the broadest specular
		// highlight.
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK,GL10.GL_SHININESS,_shininess);
	}
}
