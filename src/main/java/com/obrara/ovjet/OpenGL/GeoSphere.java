/*
 * Builds a textured sphere of the given radius as a single triangle strip with 6 stacks and 6
 * slices. The constructor calls Generate immediately. Generate walks each stack from the pole at
 * +z downward and, for every slice, emits one vertex on the current ring and one on the next, with
 * matching texture coordinates and sequential indices. Draw binds the vertex and texture
 * coordinate arrays and draws _nVertex indices.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------
//	클래스 : GeoSphere 
//	설명 : 텍스쳐가 입혀지는 구 객체 
//----------------------------------------------------------------------
public class GeoSphere extends GLGeometry
{
	// 클래스 멤버 변수 
	//----------------------------------------------------------------------
	private IntBuffer _vBuffer = null; 
	private ShortBuffer _fBuffer = null; 
	private IntBuffer _tBuffer = null;

	/**
	 * The strip layout depends on these constants: each stack stores SPHERE_SLICES + 1 columns of
	 * two vertices each.
	 */
	private static final int SPHERE_SLICES = 6;
	private static final int SPHERE_STACKS = 6;
	
	private float _radius = 0;
	private int _nVertex = 0;
	
	//----------------------------------------------------------------------
	//	이름 : GeoSphere::GeoSphere
	//	설명 : 생성자 
	//	입력 : radius 반지름
	//	반환 : 없음
	//----------------------------------------------------------------------
	public GeoSphere(float radius)
	{
		_radius = radius;
		_nVertex = 0;

		_fSmooth	= false;

		Generate();
	}
	
	//----------------------------------------------------------------------
	//	이름 : GeoSphere::Generate
	//	설명 : 구를 생성한다
	//	입력 : 없음
	//	반환 : 없음 
	//----------------------------------------------------------------------
	@Override
	public void Generate()
	{
		// fixed float 으로 변환 
		//----------------------------------------------------------------------
		{
			float fRadius = _radius;
			int iSlices = SPHERE_SLICES;
			int iStacks = SPHERE_STACKS;
			float rho, drho, dtheta;
			float x, y, z;
			float s, t, ds, dt;
			int i, j;
			float angle = 0.0f;

			// With 6 stacks and 6 slices, each stack spans pi/6 (30 degrees) of latitude and each
			// slice spans 2pi/6 (60 degrees) around the axis.
			drho = 3.14159265358979f / (float)iStacks;
			dtheta = 2.0f * 3.14159265358979f / (float)iSlices;

			ds = 1.0f / (float)iSlices;
			dt = 1.0f / (float)iStacks;
			// t starts at the top edge of the texture and drops by dt after each stack, while s
			// runs from 0 to 1 across a stack.
			t = 1.0f;  /* because loop now runs from 0 */

			int sliceStride = iSlices + 1;
			
			// 6 stacks × 7 columns × 2 vertices gives 84 vertices, which means 252 ints here, 168
			// texture values and 84 indices.
			int vertices[] = new int[iStacks * (iSlices+1) * 6];
			int texStride = iSlices + 1;
			int texCoords[] = new int[iStacks * (iSlices+1) * 4];
			int indexStride = iSlices + 1;
			short indices[] = new short[iStacks * (iSlices+1) * 2];
			
			for (i=0; i<iStacks; i++) 
			{
				rho = (float)i * drho;
				float srho = (float) Math.sin(rho);
				float crho = (float) Math.cos(rho);
				float srhodrho = (float) Math.sin(rho + drho);
				float crhodrho = (float) Math.cos(rho + drho);

				s = 0.0f;
				for ( j=0; j<=iSlices; j++) {

				{
						// The last column reuses angle 0 so the ring closes exactly where it
						// began, while s has reached 1 there, so the seam gets its own texture
						// coordinate.
						if(j==iSlices)
							angle = 0;
						else
							angle = j * dtheta;

						float stheta = (float) -Math.sin(angle);
						float ctheta = (float) Math.cos(angle);

						
						// Vertex on the current ring at rho; for i = 0, rho is 0, so every vertex
						// of the first ring lies at (0, 0, radius).
						x = stheta * srho;
						y = ctheta * srho;
						z = crho;

						int rowWidth = iSlices + 1;
						// S index: column 
						// t index: row 
						int index = i * 7 + j;

						// index uses 7 as the row width, which equals SPHERE_SLICES + 1 only while
						// the slice count is 6; each column's pair then takes slots index*2 and
						// index*2+1.
						indices[index*2] = (short) (index*2);
						vertices[index*6] = GLType.fixed(x * fRadius);
						vertices[index*6+1] = GLType.fixed(y * fRadius);
						vertices[index*6+2] = GLType.fixed(z * fRadius);
						
						texCoords[index*4] = GLType.fixed(s);
						texCoords[index*4+1] = GLType.fixed(t);



						// The second vertex of the pair sits on the next ring at rho + drho, with
						// t one step lower, so the strip alternates between the two rings.
						x = stheta * srhodrho;
						y = ctheta * srhodrho;
						z = crhodrho;
						indices[index*2+1] = (short) (index*2+1);
						vertices[index*6+3] = GLType.fixed(x * fRadius);
						vertices[index*6+4] = GLType.fixed(y * fRadius);
						vertices[index*6+5] = GLType.fixed(z * fRadius);

						texCoords[index*4+2] = GLType.fixed(s);
						texCoords[index*4+3] = GLType.fixed(t-dt);
						
						
						s += ds;
					}
				} /* for slices */
				t -= dt;
			} /* for stacks */

			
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

			ByteBuffer face = ByteBuffer.allocateDirect(indices.length * 2);
			face.order(ByteOrder.nativeOrder());
			_fBuffer = face.asShortBuffer();
			_fBuffer.put(indices);
			_fBuffer.position(0);
			
			// Every index is drawn, which is 84 for the current constants.
			_nVertex = indices.length;
		}
	}

	//----------------------------------------------------------------------
	//	이름 : GeoSphere::Draw
	//	설명 : 객체를 화면에 출력한다. 
	//	입력 : gl - opengl 객체 
	//	반환 : 없음 
	//----------------------------------------------------------------------
	
	@Override
	protected void Draw(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _tBuffer);
		
		// The indices are simply 0 to 83 in order, so the strip follows the vertex order that
		// Generate wrote.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, _nVertex, GL10.GL_UNSIGNED_SHORT, _fBuffer);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
