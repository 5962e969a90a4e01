/*
 * Collects up to 50 line segments and draws them as GL_LINES. Each segment comes in either as two
 * ra/dec pairs in degrees or as two endpoint vectors. The ra/dec form turns each pair into a point
 * by rotating the unit x vector by -dec about y and then by ra about z, scales it by _radius, and
 * passes both points to the vector form, which stores them as CLineElem entries. Generate flattens
 * the stored endpoints into a fixed-point vertex buffer and a sequential index buffer. Draw reads
 * those buffers together with _numLines, so Generate has to run after the last AddLine and before
 * Draw.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------
//	클래스 : GeoLines 
//	설명 : 선분의 집합 
//----------------------------------------------------------------------
public class GeoLines extends GLGeometry
{
	// 클래스 멤버 변수 
	//----------------------------------------------------------------------

	// 점, 선 의 개수
	//----------------------------------------------------------------------
	static final int MAX_NUM_DOT = 50;
	/**
	 * Count of filled slots in _lines; AddLine increments it, and both Generate and Draw size
	 * their work from it.
	 */
	int	_numLines = 0;
	
	// 각 선들에 대한 정보
	//----------------------------------------------------------------------
	private CLineElem _lines[] = new CLineElem[MAX_NUM_DOT];

	// 하드웨어 메모리 버퍼들 
	//----------------------------------------------------------------------
	private IntBuffer _vBuffer = null; 
	/**
	 * Holds the indices 0, 1, 2, ... so that each consecutive pair of vertices forms one segment.
	 */
	private ShortBuffer _fBuffer = null; 

	// 선들의 스케일 
	//----------------------------------------------------------------------
	float _radius = 0;
	
	//----------------------------------------------------------------------
	//	이름 : GeoLines::GeoLines
	//	설명 : 생성자 
	//	입력 : radius 스케일
	//	반환 : 없음
	//----------------------------------------------------------------------
	public GeoLines(float radius)
	{
		// Only the ra/dec overload of AddLine applies _radius; endpoints passed in as vectors are
		// stored unscaled.
		_radius	= radius;
		_numLines = 0;
		
		_fSmooth	= true;
		_fBlend		= true;
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoLines::AddLine
	//	설명 : dec, ra 좌표의 선 추가 
	//	입력 : dec, ra 기준좌표 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	public void AddLine(float ra1, float dec1, float ra2, float dec2)
	{
		/// dec 에 대한 처리 
		//----------------------------------------------------------------------
		GLVector3 v = new GLVector3(1.0f, 0.0f, 0.0f);
		GLVector3 v2;
		GLMatrix mrot = new GLMatrix();
		// Both dec and ra arrive in degrees and go through GLType.DEG2RAD; the same two-step
		// rotation is repeated below for the second endpoint.
		mrot.Rotate(-GLType.DEG2RAD(dec1), 0.0f, 1.0f, 0.0f);		
		v2 = mrot.RotateVector(v);
		
		
		// ra 에 대한 처리 
		//----------------------------------------------------------------------
		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(ra1), 0.0f, 0.0f, 1.0f);
		GLVector3 vres1 = mrot.RotateVector(v2).Multi(_radius);

		
		/// dec 에 대한 처리 
		//----------------------------------------------------------------------
		v = new GLVector3(1.0f, 0.0f, 0.0f);
		mrot = new GLMatrix();
		mrot.Rotate(-GLType.DEG2RAD(dec2), 0.0f, 1.0f, 0.0f);		
		v2 = mrot.RotateVector(v);

		// ra 에 대한 처리 
		//----------------------------------------------------------------------
		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(ra2), 0.0f, 0.0f, 1.0f);
		GLVector3 vres2 = mrot.RotateVector(v2).Multi(_radius);
		
		
		// The boolean from the vector overload is not passed on, so once 50 lines are stored this
		// call adds nothing and gives the caller no signal.
		AddLine(vres1, vres2);
	}

	//----------------------------------------------------------------------
	//	이름 : GeoLines::AddLine
	//	설명 : 새로운 선 추가 
	//	입력 : v1, v2 선의 끝점 
	//	반환 : 성공/실패 
	//----------------------------------------------------------------------
	public boolean AddLine(GLVector3 dot1, GLVector3 dot2)
	{
		// _lines has a fixed 50 slots, so the 51st call returns false and leaves the count
		// unchanged.
		if (_numLines >= MAX_NUM_DOT)
			return false;

		_lines[_numLines++] = new CLineElem(dot1, dot2);
		
		return true;
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoLines::Generate
	//	설명 : 선분들의 버퍼를 생성한다 
	//	입력 : 없음 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	public void Generate()
	{
		_vBuffer = null;
		_fBuffer = null;

		// 버텍스를 생성한다
		//----------------------------------------------------------------------
		int vertices[] = new int[_numLines*3 * 2];
		// Each line contributes 6 ints (two xyz endpoints) and 2 indices; for 3 lines that is 18
		// ints and the indices 0 to 5.
		short faces[] = new short[_numLines*2];

		for (int i = 0; i < _numLines; ++i)
		{
			// Coordinates are scaled by GLType.ONE and truncated to int to match the GL_FIXED type
			// that Draw declares for the vertex pointer.
			vertices[i * 6 + 0] = (int)(_lines[i].Array()[0] * GLType.ONE);
			vertices[i * 6 + 1] = (int)(_lines[i].Array()[1] * GLType.ONE);
			vertices[i * 6 + 2] = (int)(_lines[i].Array()[2] * GLType.ONE);
			vertices[i * 6 + 3] = (int)(_lines[i].Array()[3] * GLType.ONE);
			vertices[i * 6 + 4] = (int)(_lines[i].Array()[4] * GLType.ONE);
			vertices[i * 6 + 5] = (int)(_lines[i].Array()[5] * GLType.ONE);
			faces[i * 2] = (short)(i * 2);	
			faces[i * 2 + 1] = (short)(i * 2 + 1);	
		}

		// GL pointer calls read from direct buffers in native byte order; this buffer takes 4
		// bytes per int, and the index buffer takes 2 per short.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		_vBuffer = vbb.asIntBuffer();
		_vBuffer.put(vertices);
		// Rewinding to 0 after put makes GL read from the first element rather than from past the
		// written data.
		_vBuffer.position(0);

		ByteBuffer face = ByteBuffer.allocateDirect(faces.length * 2);
		face.order(ByteOrder.nativeOrder());
		_fBuffer = face.asShortBuffer();
		_fBuffer.put(faces);
		_fBuffer.position(0);		
	}

	//----------------------------------------------------------------------
	//	이름 : GeoLines::Draw
	//	설명 : 선들을 화면에 출력한다
	//	입력 : gl opengl 객체 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	protected void Draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Draws _numLines*2 indices, which must match the count the buffers were last generated
		// with.
		gl.glDrawElements(GL10.GL_LINES, _numLines*2, GL10.GL_UNSIGNED_SHORT, _fBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	
	class CLineElem
	{
		GLVector3 _d1 = null;
		GLVector3 _d2 = null;
		/**
		 * Flattened x, y, z of both endpoints, filled once in the constructor and returned as-is
		 * by Array().
		 */
		float _array[] = new float[6];

		CLineElem(GLVector3 d1, GLVector3 d2)
		{
			_d1 = d1;
			_d2 = d2;
			_array[0] = _d1.x();
			_array[1] = _d1.y();
			_array[2] = _d1.z();
			_array[3] = _d2.x();
			_array[4] = _d2.y();
			_array[5] = _d2.z();
		}
		
		public float[] Array()
		{
			return _array;
		}
	}
}
