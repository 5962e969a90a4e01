/*
 * Collects points given as ra/dec in degrees and draws them as GL_POINTS at distance _radius.
 * AddDot only records the angles, packed into a GLVector3 as radians with dec in x and ra in z.
 * Generate later turns each stored entry into a position: it rotates the unit x vector by -dec
 * about y and then by ra about z, scales it, and writes fixed-point vertices and a sequential
 * index buffer. Draw uses the count captured by the last Generate, so dots added afterwards appear
 * only once Generate runs again.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------
//	클래스 : GeoSpaceDots 
//	설명 : 우주상의 위치된 점들 
//----------------------------------------------------------------------
public class GeoSpaceDots extends GLGeometry
{
	// 클래스 멤버 변수 
	//----------------------------------------------------------------------
	// 점들의 좌표 
	//----------------------------------------------------------------------
	private ArrayList<GLVector3> _dots = null;

	// 하드웨어 메모리 버퍼들 
	//----------------------------------------------------------------------
	private IntBuffer _vBuffer = null; 
	private ShortBuffer _fBuffer = null; 

	// 스케일 
	//----------------------------------------------------------------------
	private float _radius = 0;
	private float _size = 0;
	/**
	 * Snapshot of _dots.size() taken in Generate, so Draw's index count stays in step with the
	 * buffers even if more dots are added later.
	 */
	private int _numDots;
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpaceDots::GeoSpaceDots
	//	설명 : 생성자 
	//	입력 : radius 스케일, size 점 크기
	//	반환 : 없음
	//----------------------------------------------------------------------
	public GeoSpaceDots(float radius, float size)
	{
		_radius		= radius;
		_size		= size;
		_numDots	= 0;

		_fSmooth	= false;
		_fPoint		= true;
		_fBlend		= true;
		_fCullFace  = true;
		
		_dots = new ArrayList<GLVector3>();
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpaceDots::AddDot
	//	설명 : 점 추가 
	//	입력 : ra, dec 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	public void AddDot(float ra, float dec)
	{
		// The vector holds angles, not a position: x holds dec and z holds ra, both in radians,
		// and y is unused.
		GLVector3 vres = new GLVector3(GLType.DEG2RAD(dec), 0, GLType.DEG2RAD(ra));
		AddDot(vres);
	}

	//----------------------------------------------------------------------
	//	이름 : GeoSpaceDots::AddDot
	//	설명 : 점 추가 
	//	입력 : dot 좌표 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	public void AddDot(GLVector3 dot)
	{
		// Callers passing a vector directly must use the same packed layout, because Generate
		// reads x as dec and z as ra.
		_dots.add(dot);
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpaceDots::Generate
	//	설명 : 점들의 버퍼를 생성한다 
	//	입력 : 없음 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	public void Generate()
	{
		// With an empty list the arrays have length zero and Draw draws no points.
		_numDots = _dots.size();
		_vBuffer = null;
		_fBuffer = null;

		
		// 버텍스를 생성한다
		//----------------------------------------------------------------------
		int vertices[] = new int[_numDots * 3];
		short faces[] = new short[_numDots];

		for (int i = 0; i < _numDots; ++i)
		{
			float dec = _dots.get(i).x();
			float ra = _dots.get(i).z();
			GLVector3 vpos = new GLVector3(1, 0, 0);
			GLVector3 vres;
			GLMatrix mrot = new GLMatrix();
			// The dec rotation is applied first and ra second, with the matrix reset in between,
			// so the same steps as GeoLines give the same position for the same angles.
			mrot.Rotate(-dec, 0.0f, 1.0f, 0.0f);
			vres = mrot.RotateVector(vpos);

			mrot.Identity();
			mrot.Rotate(ra, 0.0f, 0.0f, 1.0f);
			vres = mrot.RotateVector(vres).Multi(_radius);

			// Fixed-point conversion for the GL_FIXED vertex pointer used in Draw.
			vertices[i * 3 + 0] = (int)(vres.x() * GLType.ONE);
			vertices[i * 3 + 1] = (int)(vres.y() * GLType.ONE);
			vertices[i * 3 + 2] = (int)(vres.z() * GLType.ONE);
			faces[i] = (short)(i);			
		}
		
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
	//	이름 : GeoSpaceDots::Draw
	//	설명 : 점들을 화면에 출력한다
	//	입력 : gl opengl 객체 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	protected void Draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPointSize(_size);
		gl.glDrawElements(GL10.GL_POINTS, _numDots, GL10.GL_UNSIGNED_SHORT, _fBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

}
