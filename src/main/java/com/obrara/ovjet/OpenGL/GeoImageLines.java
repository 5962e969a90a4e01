/*
 * Groups up to 50 GeoImageLine strips that share one radius and forwards Generate, Draw and each
 * Set overload to every line added so far. Draw enables the vertex and texture-coordinate client
 * arrays once around the whole batch, which the individual lines rely on.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GeoImageLines extends GLGeometry {
	static final int 		MAX_NUM_DOT = 50;
	int 					_numLines = 0;
	
	private GeoImageLine[]	_lines = new GeoImageLine[MAX_NUM_DOT];

	float 					_radius;
		
	public GeoImageLines(float radius) {
		_radius = radius;
		_numLines = 0;
		
		_fPoint = false;
		_fSmooth = true;
		_fBlend = true;
	}
	
	/**
	 * Returns false and drops the line once the fixed array is full; Generate must run again
	 * before newly added lines can draw.
	 */
	public boolean AddLine(float ra1, float dec1, float ra2, float dec2) {
		if (_numLines >= MAX_NUM_DOT ) {
			return  false;
		}		
		
		_lines[_numLines++] = new GeoImageLine(ra1, dec1, ra2, dec2, _radius);
		
		return true;
	}	
	
	@Override
	public void Generate() {
		for (int i=0; i<_numLines; i++)
			_lines[i].Generate();
	}
	
	@Override
	protected void Draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		 
		for (int i=0; i<_numLines; i++)
			_lines[i].Draw(gl);			

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	@Override
	public void Set(int type, GLVector3 v) {
		// Only lines already added receive the setting; lines added later keep their own defaults.
		for (int i=0; i<_numLines; i++)
			_lines[i].Set(type, v);
	}
	
	@Override
	public void Set(int type, float nx, float ny, float nz) {
		for (int i=0; i<_numLines; i++)
			_lines[i].Set(type, nx, ny, nz);
	}
	
	@Override
	public void Set(int type, float val) {
		for (int i=0; i<_numLines; i++)
			_lines[i].Set(type, val);
	}
}
