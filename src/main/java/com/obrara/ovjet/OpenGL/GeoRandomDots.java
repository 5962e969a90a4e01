/*
 * Builds a fixed set of points in random directions when the object is constructed, and draws them
 * as white GL_POINTS of the chosen size. The constructor stores the count, size and scale, then
 * calls Init once. Init computes every vertex and index and fills the direct buffers. Nothing
 * regenerates the buffers afterwards, so each instance keeps its own random layout for its
 * lifetime.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------
//	클래스 : GeoRandomDots
//	설명 : 우주 멀리에 별이 있다는 콘셉의 배경 출력 
//----------------------------------------------------------------------
public class GeoRandomDots extends GLGeometry
{
	// 클래스 멤버 변수 
	//----------------------------------------------------------------------

	// 점의 개수와 크기 
	//----------------------------------------------------------------------
	private int	_numDots;	
	private float _size;

	// 하드웨어 메모리 버퍼들 
	//----------------------------------------------------------------------
	private IntBuffer _vBuffer; 
	private ShortBuffer _fBuffer; 

	// 스케일 
	//----------------------------------------------------------------------
	private float _radius = 0;
	
	//----------------------------------------------------------------------
	//	이름 : GeoRandomDots::GeoRandomDots
	//	설명 : 생성자 
	//	입력 : radius 스케일, size 점 크기, num 점 개수
	//	반환 : 없음
	//----------------------------------------------------------------------
	public GeoRandomDots(float radius, float size, int num)
	{
		_radius		= radius;
		_size		= size;
		_numDots	= num;

		_fSmooth	= false;
		_fPoint		= true;
		
		// Init must run after _numDots and _radius are set, because it sizes the arrays from the
		// count and scales every point by the radius.
		Init();
	}

	//----------------------------------------------------------------------
	//	이름 : GeoRandomDots::Init
	//	설명 : 임의의 방향에 점들을 배치하고 버퍼를 생성한다 
	//	입력 : 없음 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	private void Init()
	{
		// 버텍스를 생성한다
		//----------------------------------------------------------------------
		int vertices[] = new int[_numDots * 3];
		short faces[] = new short[_numDots];

		for (int i = 0; i < _numDots; ++i)
		{
			// Three independent angles, each drawn from 0 to 360 degrees, rotate the unit x vector
			// about x, then y, then the (1,0,1) axis, and the result is scaled by _radius.
			float ra = GLType.DEG2RAD( (float)(Math.random() * 360.0f) );
			float dec = GLType.DEG2RAD( (float)(Math.random() * 360.0f) );
			float p = GLType.DEG2RAD( (float)(Math.random() * 360.0f));
			GLVector3 vpos = new GLVector3(1, 0, 0);
			GLVector3 vres;
			GLMatrix mrot = new GLMatrix();
			mrot.Rotate(ra, 1.0f, 0.0f, 0.0f);
			mrot.Rotate(dec, 0.0f, 1.0f, 0.0f);
			mrot.Rotate(p, 1.0f, 0.0f, 1.0f);

			vres = mrot.RotateVector(vpos).Multi(_radius);

			vertices[i * 3 + 0] = (int)(vres.x() * GLType.ONE);
			vertices[i * 3 + 1] = (int)(vres.y() * GLType.ONE);
			vertices[i * 3 + 2] = (int)(vres.z() * GLType.ONE);
			// Indices run from 0 to _numDots-1; cast to short and read as GL_UNSIGNED_SHORT, they
			// stay valid up to 65535 dots.
			faces[i] = (short)(i);			
		}
		
		// Direct, native-order buffers rewound to 0, so GL reads the data from its first element.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		_vBuffer = vbb.asIntBuffer();
		_vBuffer.put(vertices);
		_vBuffer.position(0);
		
		ByteBuffer face = ByteBuffer.allocateDirect(faces.length * 2);
		face.order(ByteOrder.nativeOrder());
		_fBuffer = face.asShortBuffer();
		_fBuffer.put(faces);
		_fBuffer.position(0);		
	}
	

	//----------------------------------------------------------------------
	//	이름 : GeoRandomDots::Draw
	//	설명 : 화면에 출력한다
	//	입력 : gl opengl 객체 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	protected void Draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPointSize(_size);
		// With the color array switched off, every point is drawn in the constant opaque white set
		// just before.
		gl.glColor4f(1, 1, 1, 1);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);		
		gl.glDrawElements(GL10.GL_POINTS, _numDots, GL10.GL_UNSIGNED_SHORT, _fBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

}
