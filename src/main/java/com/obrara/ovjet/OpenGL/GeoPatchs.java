/*
 * Holds up to 300 GeoSpacePatch objects of one radius and size, forwarding Generate, Draw and each
 * Set overload to every patch added so far. Draw wraps the batch in a single enable and disable of
 * the vertex and texture-coordinate client arrays.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GeoPatchs extends GLGeometry {
	static final int 		MAX_NUM_DOT = 300;
	int 					_numDots = 0;
	
	private GeoSpacePatch[]	_dots = new GeoSpacePatch[MAX_NUM_DOT];
	
	float 					_radius;
	float 					_w;
	float 					_h;
		
	public GeoPatchs(float radius, float w, float h) {
		_radius = radius;
		_w = w;
		_h = h;
		_numDots = 0;
		
		_fPoint = false;
		_fSmooth = true;
		_fBlend = true;
	}
	
	public void AddDot(float ra, float dec) {
		// Degrees become a vector with dec in x, zero in y and ra in z, the order SetPos receives.
		AddDot(new GLVector3(GLType.DEG2RAD(dec), 0f, GLType.DEG2RAD(ra)));
	}
	
	public void AddDot(GLVector3 dot) {
		// Beyond 300 patches the dot is silently ignored, unlike GeoImageLines.AddLine, which
		// reports a full array.
		if (_numDots < MAX_NUM_DOT ) {
			_dots[_numDots++] = new GeoSpacePatch(_radius, _w, _h);
			_dots[_numDots-1].SetPos(dot);			
			// Each new patch gets this type-22 setting at creation, and group Set calls made
			// before it was added never reach it.
			_dots[_numDots-1].Set(22, 1.0f, 1.0f, 1.0f, 0.4f);
		}
	}
	
	@Override
	public void Generate() {
		for (int i=0; i<_numDots; i++)
			_dots[i].Generate();
	}
	
	@Override
	protected void Draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		
       	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
		for (int i=0; i<_numDots; i++)
			_dots[i].Draw(gl);
		
       	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	@Override
	public void Set(int type, GLVector3 v) {
		for (int i=0; i<_numDots; i++)
			_dots[i].Set(type, v);
	}
	
	@Override
	public void Set(int type, float nx, float ny, float nz) {
		for (int i=0; i<_numDots; i++)
			_dots[i].Set(type, nx, ny, nz);
	}
	
	@Override
	public void Set(int type, float val) {
		for (int i=0; i<_numDots; i++)
			_dots[i].Set(type, val);
	}
}
