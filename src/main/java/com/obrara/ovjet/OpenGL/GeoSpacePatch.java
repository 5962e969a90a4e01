/*
 * Builds a single textured quadrilateral centred on a sky position and draws it as a triangle fan.
 * SetPos stores the position as radians packed into a GLVector3, with dec in x and ra in z.
 * Generate builds four corners around the unit x vector, offset by w/6 and h/6 degrees. It moves
 * each corner to the stored position through CalcRotate, scales it by _radius, and writes
 * fixed-point vertex, texture coordinate and index buffers. SetPos must come before Generate,
 * because CalcRotate reads _dots.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------
//	클래스 : GeoSpacePatch
//	설명 : 우주상에 출력되는 이미지 패치
//----------------------------------------------------------------------
public class GeoSpacePatch extends GLGeometry
{
	// 클래스 멤버 변수 
	//----------------------------------------------------------------------
	// 패치 중심의 좌표 
	//----------------------------------------------------------------------
	private GLVector3 _dots;

	// 하드웨어 메모리 버퍼들 
	//----------------------------------------------------------------------
	private IntBuffer _vBuffer = null; 
	private ShortBuffer _fBuffer = null; 
	/**
	 * Texture coordinates, two fixed-point values per corner, in the same corner order as
	 * _vBuffer.
	 */
	private IntBuffer _tBuffer = null; 

	// 스케일 
	//----------------------------------------------------------------------
	private float _radius = 0;
	/**
	 * Patch width and height; Generate uses a sixth of each, in degrees, as the corner offset on
	 * each side of the centre.
	 */
	private float _w;
	private float _h;
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpacePatch::GeoSpacePatch
	//	설명 : 생성자 
	//	입력 : radius 스케일, w 가로 크기, h 세로 크기
	//	반환 : 없음
	//----------------------------------------------------------------------
	public GeoSpacePatch(float radius, float w, float h)
	{
		_radius		= radius;
		_w			= w;
		_h			= h;

		_fSmooth	= false;
		_fPoint		= false;
		
		_fBlend		= true;
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpacePatch::SetPos
	//	설명 : 위치 설정 
	//	입력 : ra, dec 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	public void SetPos(float ra, float dec)
	{
		// Same packed-angle layout as the other sky geometries: dec in x, ra in z, both in
		// radians.
		GLVector3 vres = new GLVector3(GLType.DEG2RAD(dec), 0, GLType.DEG2RAD(ra));
		SetPos(vres);
	}

	//----------------------------------------------------------------------
	//	이름 : GeoSpacePatch::SetPos
	//	설명 : 위치 설정 
	//	입력 : dot 좌표 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	public void SetPos(GLVector3 dot)
	{
		_dots = dot;
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpacePatch::CalcRotate
	//	설명 : 벡터를 패치 위치의 dec, ra 만큼 회전한다 
	//	입력 : v 회전할 벡터 
	//	반환 : 회전된 벡터 
	//----------------------------------------------------------------------
	GLVector3 CalcRotate(GLVector3 v)
	{
		// Reads the packed angles, so _dots must already have been set through SetPos.
		float dec = _dots.x();
		float ra = _dots.z();
		GLVector3 vres;
		GLMatrix mrot = new GLMatrix();
		mrot.Rotate(-dec, 0.0f, 1.0f, 0.0f);
		vres = mrot.RotateVector(v);

		mrot.Identity();
		mrot.Rotate(ra, 0.0f, 0.0f, 1.0f);
		vres = mrot.RotateVector(vres);
		return vres;
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSpacePatch::Generate
	//	설명 : 패치의 버퍼를 생성한다 
	//	입력 : 없음 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	public void Generate()
	{
		GLVector3 vCenter = new GLVector3(1, 0, 0);
		GLVector3 _v0;
		GLVector3 _v1;
		GLVector3 _v2;
		GLVector3 _v3;
		GLMatrix mrot = new GLMatrix();
		// Corner offsets: for w = 30 and h = 12 the y-axis rotation is ±5 degrees and the z-axis
		// rotation ±2 degrees, so the patch spans w/3 by h/3 degrees.
		mrot.Rotate(GLType.DEG2RAD(-_w/6), 0.0f, 1.0f, 0.0f);
		mrot.Rotate(GLType.DEG2RAD(+_h/6), 0.0f, 0.0f, 1.0f);
		// Corner 0 sits at (-w, +h), and the next three follow at (+w, +h), (+w, -h), (-w, -h), so
		// the corners run around the edge in the order the fan needs.
		_v0 = mrot.RotateVector(vCenter);
		_v0 = CalcRotate(_v0);

		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(_w/6), 0.0f, 1.0f, 0.0f);
		mrot.Rotate(GLType.DEG2RAD(+_h/6), 0.0f, 0.0f, 1.0f);
		_v1 = mrot.RotateVector(vCenter);
		_v1 = CalcRotate(_v1);

		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(_w/6), 0.0f, 1.0f, 0.0f);
		mrot.Rotate(GLType.DEG2RAD(-_h/6), 0.0f, 0.0f, 1.0f);
		_v2 = mrot.RotateVector(vCenter);
		_v2 = CalcRotate(_v2);

		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(-_w/6), 0.0f, 1.0f, 0.0f);
		mrot.Rotate(GLType.DEG2RAD(-_h/6), 0.0f, 0.0f, 1.0f);
		_v3 = mrot.RotateVector(vCenter);
		_v3 = CalcRotate(_v3);
		
		// Scaling comes after both rotations, so every corner ends up at distance _radius times
		// the length of the rotated unit vector.
		_v0 = _v0.Multi(_radius);
		_v1 = _v1.Multi(_radius);
		_v2 = _v2.Multi(_radius);
		_v3 = _v3.Multi(_radius);
		
		// The fan order 0, 1, 2, 3 yields the triangles (0,1,2) and (0,2,3), which together cover
		// the quad.
		short faces[] = {0, 1, 2, 3};

		// 버텍스를 생성한다
		//----------------------------------------------------------------------
		int vertices[] = new int[12];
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

		// Only entries 3 to 6 are set to GLType.ONE, so corners v0 to v3 get (0,0), (0,ONE),
		// (ONE,ONE) and (ONE,0).
		int texCoords[] = new int[8];
		texCoords[3] = GLType.ONE;
		texCoords[4] = GLType.ONE;
		texCoords[5] = GLType.ONE;
		texCoords[6] = GLType.ONE;
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		_vBuffer = vbb.asIntBuffer();
		_vBuffer.put(vertices);
		_vBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		_tBuffer = tbb.asIntBuffer();
		_tBuffer.put(texCoords);
		_tBuffer.position(0);

		ByteBuffer face = ByteBuffer.allocateDirect(faces.length * 2);
		face.order(ByteOrder.nativeOrder());
		_fBuffer = face.asShortBuffer();
		_fBuffer.put(faces);
		_fBuffer.position(0);		
	}

	//----------------------------------------------------------------------
	//	이름 : GeoSpacePatch::Draw
	//	설명 : 평면을 화면에 출력한다
	//	입력 : gl opengl 객체 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	protected void Draw(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _tBuffer);

		// Draws four indices as one fan; the texture coordinate array has to be enabled before
		// this call for the coordinates to be used.
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, _fBuffer);

		// Both client states are switched off again so that later geometries drawing without
		// texture coordinates do not pick up this array.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

}
