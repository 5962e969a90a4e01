/*
 * Holds up to 500 dots, each a sky position given as ra and dec in degrees, and turns every dot
 * into a small textured quad on a sphere of the given radius. Dots are added first. Generate then
 * builds one set of fixed-point vertex, texture and index buffers per dot, and Draw renders each
 * dot as a four-vertex triangle fan with the blend and cull-face flags set. Generate must run
 * after the last AddDot and before Draw, because Draw loops over _numDots while the buffer arrays
 * are sized when Generate runs.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GeoImageDots extends GLGeometry
{
	/*
	 * 회전할 star dot(광원)들을 들고 있을 클래스
	 * see also HerbStar Dot
	 * */

	static final int MAX_DOT = 500;
	private GLVector3 _dots[] = null;
	private IntBuffer _vBuffer[] = null;
	private ShortBuffer _fBuffer[] = null;
	private IntBuffer _tBuffer[] = null;
	private int _numDots = 0; // current numDot
	
	private float _size;
	private float _radius;
	
	public GeoImageDots(float radius, float size)
	{
		_radius = radius;
		_size = size;
		_numDots = 0;
		_fSmooth = false;
		_fPoint = false;
		_fBlend = true;
		_fCullFace = true;
		_dots = new GLVector3[MAX_DOT];
		
	}
	public void AddDot(float ra, float dec)
	{
		// dec goes into x, ra into z, both in radians
		AddDot( new GLVector3( GLType.DEG2RAD(dec), 0, GLType.DEG2RAD(ra)) );
	}
	public void AddDot(GLVector3 dot)
	{
		// Dots beyond MAX_DOT are dropped without error.
		if (_numDots < MAX_DOT)
			_dots[_numDots++] = dot;
	}
	/**
	 * v rotated by -dec of the dot at index about y, then by its ra about z.
	 */
	GLVector3 CalcRotate(int index, GLVector3 v)
	{
		// Only the x and z components of a stored dot are read, as set by AddDot(ra, dec).
		float dec = _dots[index].x(); // y축 회전값;(위도)
		float ra = _dots[index].z(); // z축 회전값
		GLVector3 vx = new GLVector3(1,0,0);
		GLMatrix mrot = new GLMatrix();
		mrot.Rotate(-dec, 0,1,0);
		GLVector3 vpos2 = mrot.RotateVector(v);
		mrot.Identity();
		mrot.Rotate(ra, 0,0,1);
		return mrot.RotateVector(vpos2);
	}
	@Override
	public void Generate() 
	{
		// Calling Generate again rebuilds every buffer from the current dots.
		_vBuffer = new IntBuffer[_numDots];
		_fBuffer = new ShortBuffer[_numDots];
		_tBuffer = new IntBuffer[_numDots];
		
		for (int i = 0; i < _numDots; i++)
		{
			// Each corner starts from (1,0,0), is turned by ±_size/6 degrees about y and about z
			// (1 degree each when _size is 6), and is then carried to the dot's position by
			// CalcRotate.
			GLVector3 vCenter  = new GLVector3(1,0,0);
						
			GLMatrix mrot = new GLMatrix();
			mrot.Rotate(GLType.DEG2RAD(-_size/6), 0,1,0);
			mrot.Rotate(GLType.DEG2RAD(_size/6), 0,0,1);
			GLVector3 _v0;
			_v0 = mrot.RotateVector(vCenter);


			// rotate according to current index dot
			_v0 = CalcRotate(i, _v0);
			
			
			mrot.Identity();
			mrot.Rotate(GLType.DEG2RAD(_size/6), 0,1,0);
			mrot.Rotate(GLType.DEG2RAD(_size/6), 0,0,1);
			GLVector3 _v1;
			_v1 = mrot.RotateVector(vCenter);
			
			_v1 = CalcRotate(i, _v1);
			
			mrot.Identity();
			mrot.Rotate(GLType.DEG2RAD(_size/6), 0,1,0);
			mrot.Rotate(GLType.DEG2RAD(-_size/6), 0,0,1);

			GLVector3 _v2;
			_v2 = mrot.RotateVector(vCenter);
			_v2 = CalcRotate(i, _v2);
		
			mrot.Identity();
			mrot.Rotate(GLType.DEG2RAD(-_size/6), 0,1,0);
			mrot.Rotate(GLType.DEG2RAD(-_size/6),0,0,1);

			GLVector3 _v3;
			_v3 = mrot.RotateVector(vCenter);
			_v3 = CalcRotate(i, _v3);

			
			// Corners lie on the unit sphere until this scaling puts them at _radius.
			_v0 = _v0.Multi(_radius);
			_v1 = _v1.Multi(_radius);
			_v2 = _v2.Multi(_radius);
			_v3 = _v3.Multi(_radius);
			
			int vertices[];
			vertices = new int[6*2];
			
			// Scaling by GLType.ONE and truncating to int gives the fixed-point values that Draw
			// passes as GL_FIXED.
			vertices[0] = (int)(GLType.ONE * _v0.x());
			vertices[1] = (int)(GLType.ONE * _v0.y());
			vertices[2] = (int)(GLType.ONE * _v0.z());
			
			vertices[3] = (int)(GLType.ONE * _v1.x());
			vertices[4] = (int)(GLType.ONE * _v1.y());
			vertices[5] = (int)(GLType.ONE * _v1.z());
			
			vertices[6] = (int)(GLType.ONE * _v2.x());
			vertices[7] = (int)(GLType.ONE * _v2.y());
			vertices[8] = (int)(GLType.ONE * _v2.z());
			
			vertices[9] = (int)(GLType.ONE * _v3.x());
			vertices[10] = (int)(GLType.ONE * _v3.y());
			vertices[11] = (int)(GLType.ONE * _v3.z());
			
			{
					int texCoords[];
					
					texCoords = new int[8];
					// Corners v0 to v3 get texture coordinates (1,0), (1,1), (0,1) and (0,0), so
					// the image spans the whole quad.
					texCoords[0] = GLType.ONE;
					texCoords[1] = 0;

			        texCoords[2] = GLType.ONE;
			        texCoords[3] = GLType.ONE;

			        texCoords[4] = 0;
			        texCoords[5] = GLType.ONE;
			        
			        texCoords[6] = 0;
			        texCoords[7] = 0;
		
					short indices[];
					indices = new short[4];
					indices[0] = 0;
					indices[1] = 1;
					indices[2] = 2;
					indices[3] = 3;
				
					
			        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			        vbb.order(ByteOrder.nativeOrder());
			        _vBuffer[i] = vbb.asIntBuffer();
			        _vBuffer[i].put(vertices);
			        _vBuffer[i].position(0);
	
			        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
			        tbb.order(ByteOrder.nativeOrder());
			        _tBuffer[i] = tbb.asIntBuffer();
			        _tBuffer[i].put(texCoords);
			        _tBuffer[i].position(0);
	
			        ByteBuffer cbb = ByteBuffer.allocateDirect(indices.length * 2);
			        cbb.order(ByteOrder.nativeOrder());
			        _fBuffer[i] = cbb.asShortBuffer();
			        _fBuffer[i].put(indices);
			        _fBuffer[i].position(0);

			}
			 
		}
	}
	@Override
	protected void Draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        for (int i = 0; i < _numDots; i++)
        {
	    	gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer[i]);
			
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _tBuffer[i]);
	        
			// Pointers are rebound for every dot because each dot owns separate buffers.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, _fBuffer[i]);
			
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

       
	    }

}
