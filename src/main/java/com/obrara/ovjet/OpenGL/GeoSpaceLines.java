package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------
//	클래스 : GeoSpaceLines 
//	설명 : 우주 상에 존재하는 선들 
//----------------------------------------------------------------------
public class GeoSpaceLines extends GLGeometry
{
	// 클래스 멤버 변수 
	//----------------------------------------------------------------------

	// 점의 개수, 선 두께, 점들의 좌표 
	//----------------------------------------------------------------------
	private int	_numDots;
	private float _size;
	/**
	 * Consecutive pairs of entries are the two ends of one segment. Only the four-angle AddDot
	 * adds to this list, so its size stays even.
	 */
	private ArrayList<GLVector3> _dots = null;

	// 하드웨어 메모리 버퍼들 
	//----------------------------------------------------------------------
	private IntBuffer _vBuffer = null; 
	private ShortBuffer _fBuffer = null; 

	// 스케일 
	//----------------------------------------------------------------------
	private float _radius = 0;
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpaceLines::GeoSpaceLines
	//	설명 : 생성자 
	//	입력 : radius 스케일, size 선 두께
	//	반환 : 없음
	//----------------------------------------------------------------------
	public GeoSpaceLines(float radius, float size)
	{
		_radius		= radius;
		_size		= size;
		_numDots	= 0;

		_fSmooth	= false;
		_fCullFace	= false;
		
		_fBlend		= true;

		_dots = new ArrayList<GLVector3>();
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpaceLines::AddDot
	//	설명 : 선 추가 
	//	입력 : ra1, dec1 선의 시작점 
	//		  ra2, dec2 선의 끝점 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	public void AddDot(float ra1, float dec1, float ra2, float dec2)
	{
		// Degrees in, stored as radians packed as (dec, 0, ra); the vector is not a position.
		GLVector3 vres1 = new GLVector3(GLType.DEG2RAD(dec1), 0, GLType.DEG2RAD(ra1));
		AddDot(vres1);
		GLVector3 vres2 = new GLVector3(GLType.DEG2RAD(dec2), 0, GLType.DEG2RAD(ra2));
		AddDot(vres2);
	}

	//----------------------------------------------------------------------
	//	이름 : GeoSpaceLines::AddDot
	//	설명 : 점 추가 
	//	입력 : dot 좌표 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	private void AddDot(GLVector3 dot)
	{
		_dots.add(dot);
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpaceLines::Generate
	//	설명 : 선들의 버퍼를 생성한다 
	//	입력 : 없음 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	public void Generate()
	{
		// Rebuilds from all end points. For example, 3 segments give 6 entries, 18 ints and
		// indices 0 to 5.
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
			// dec about Y, then ra about Z, then scale by _radius, as in the other sky geometries.
			mrot.Rotate(-dec, 0.0f, 1.0f, 0.0f);
			vres = mrot.RotateVector(vpos);

			mrot.Identity();
			mrot.Rotate(ra, 0.0f, 0.0f, 1.0f);
			vres = mrot.RotateVector(vres).Multi(_radius);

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
	//	이름 : GeoSpaceLines::Draw
	//	설명 : 선들을 화면에 출력한다
	//	입력 : gl opengl 객체 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	protected void Draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The line width stays set in GL state after Draw. GL_LINES takes indices in pairs, so
		// _numDots is twice the segment count.
		gl.glLineWidth(_size);
		gl.glDrawElements(GL10.GL_LINES, _numDots, GL10.GL_UNSIGNED_SHORT, _fBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

}
