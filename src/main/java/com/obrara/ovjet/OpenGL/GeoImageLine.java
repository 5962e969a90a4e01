/*
 * Builds a flat textured strip joining two sky positions on a sphere. The constructor turns each
 * (ra, dec) pair into a point and derives a sideways half-width vector. Generate turns the four
 * strip corners into fixed-point vertex, texture and index buffers. Draw feeds those buffers to
 * OpenGL ES as a triangle fan, so Generate must run before Draw, and the caller must already have
 * enabled the vertex and texture-coordinate client arrays.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GeoImageLine extends GLGeometry{
	/**
	 * Strip width angle, passed through DEG2RAD; the half-width comes out as radius/10 times
	 * DEG2RAD(THETA).
	 */
	private final double 	THETA = 1.0;
	private GLVector3		_vw = null;
	private GLVector3		_vres1 = null;
	private GLVector3		_vres2 = null;
	private IntBuffer 		_vBuffer = null;
	private ShortBuffer 	_fBuffer = null;
	private IntBuffer 		_tBuffer = null;
	
	public GeoImageLine(float ra1, float dec1, float ra2, float dec2, float radius) {
		// 1
		GLVector3 vpos = new GLVector3(1f,0f, 0f);		
		GLMatrix mrot = new GLMatrix();
		
		// The unit x-axis is tilted by dec about y, then turned by ra about z, then scaled by
		// radius; Identity resets the matrix between the two steps so the second rotation does not
		// compound the first.
		mrot.Rotate(-GLType.DEG2RAD(dec1), 0f,1f,0f);
		vpos = mrot.RotateVector(vpos);
		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(ra1), 0f,0f,1f);
		_vres1 = mrot.RotateVector(vpos);
		_vres1 = _vres1.Multi(radius);
				
		// 2
		vpos = new GLVector3(1f,0f, 0f);		
		mrot = new GLMatrix();
		
		mrot.Rotate(-GLType.DEG2RAD(dec2), 0f,1f,0f);
		vpos = mrot.RotateVector(vpos);
		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(ra2), 0f,0f,1f);
		_vres2 = mrot.RotateVector(vpos);
		_vres2 = _vres2.Multi(radius);
				
		GLVector3 vr = _vres1;
		GLVector3 vd = _vres2.Sub(_vres1);
		
		// Half-width vector perpendicular to the line
		_vw = vd.Cross(vr);
		_vw.Normalize();
		_vw = _vw.Multi((float) (radius/10f * GLType.DEG2RAD(THETA)));
		
		_fSmooth 		= false;
		_fPoint = false;
		_fBlend = true;
	}	
	
	@Override
	public void Generate() {	
		// Corners run p1-w, p1+w, p2+w, p2-w around the strip, so fan indices 0,1,2,3 form
		// triangles (0,1,2) and (0,2,3).
		GLVector3 v0 = _vres1.Sub(_vw);
		GLVector3 v1 = _vres1.Add(_vw);
		GLVector3 v2 = _vres2.Add(_vw);
		GLVector3 v3 = _vres2.Sub(_vw);

		// Vertex
		int[] vertices = {
				(int) (GLType.ONE * v0.x()), (int) (GLType.ONE * v0.y()), (int) (GLType.ONE * v0.z()), 
				(int) (GLType.ONE * v1.x()), (int) (GLType.ONE * v1.y()), (int) (GLType.ONE * v1.z()), 
				(int) (GLType.ONE * v2.x()), (int) (GLType.ONE * v2.y()), (int) (GLType.ONE * v2.z()), 
				(int) (GLType.ONE * v3.x()), (int) (GLType.ONE * v3.y()), (int) (GLType.ONE * v3.z())
		};
			
		// Texture
		int[] texCoords = {
				0, 0,
				0, GLType.ONE,
				GLType.ONE, GLType.ONE,
				GLType.ONE, 0
		};			
								
		// Index
		short[] indices = {
			0,1,2,3
		};
		
		// Load buffer
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());    
        _vBuffer = vbb.asIntBuffer();
        _vBuffer.put(vertices);
        ((Buffer) _vBuffer).position(0);
                        
        // Texture buffer
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length*4);
        tbb.order(ByteOrder.nativeOrder());    
        _tBuffer = tbb.asIntBuffer();
        _tBuffer.put(texCoords);
        ((Buffer) _tBuffer).position(0);
                
        // Index buffer
        ByteBuffer face = ByteBuffer.allocateDirect(indices.length*2);
        face.order(ByteOrder.nativeOrder());    
        _fBuffer = face.asShortBuffer();
        _fBuffer.put(indices);
        ((Buffer) _fBuffer).position(0);		
	}
	
	@Override
	protected void Draw(GL10 gl) {		
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);	
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _tBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, _fBuffer);
	}	
}
