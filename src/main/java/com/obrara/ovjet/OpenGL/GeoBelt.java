/*
 * Builds an open cylindrical band of the given radius and width around the z axis. It is stored as
 * fixed-point vertex, texture and index buffers and drawn as one textured triangle strip. The
 * constructor calls Generate, so the buffers are ready on return; _fFine chooses 24 slices instead
 * of 12.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GeoBelt extends GLGeometry
{

	private static final int SPHERE_SLICES = 12;
	
	private static final int SPHERE_SLICES_FINE = 24;
	

	private float _radius;
	private float _width;
	private IntBuffer _vBuffer = null;
	private ShortBuffer _fBuffer = null;
	private IntBuffer _tBuffer = null;
	
	private int _nVertex;// face vertext count;
	private boolean _fFine;
	
	public GeoBelt(float radius, 
			float w,
			boolean fFine
			)
	{
		this._radius = radius;
		this._width = w;
		this._nVertex = 0;
		this._fFine = false;
		_fSmooth = false;
		_fFine = fFine;
		Generate();
	}
	
	@Override
	public void Generate()
	{
        float fRadius = _radius;
        int iSlices = SPHERE_SLICES;
        
        if (this._fFine) iSlices = SPHERE_SLICES_FINE;
        
        // With 12 slices each step is 2π/12, about 0.5236 rad or 30 degrees; the ring starts at
        // (0, radius) since x = -sin θ and y = cos θ.
        float dtheta = 6.2831855f / iSlices;
     
        float ds = 1.0f / iSlices;
        float s = 0;

        
        int[] vertices = new int[(iSlices + 1) * 2 * 6];
        int[] texCoords = new int[(iSlices + 1) * 2 * 4];
        short[] indices = new short[(iSlices + 1) * 2* 2];
        
        s = 0.0f;
        for (int j = 0; j <= iSlices; j++)
        {
            // The last column reuses angle 0 instead of 2π, so the seam lands exactly on the first
            // column while its s coordinate reaches 1.
            float theta = (j == iSlices) ? 0.0f : j * dtheta;
            float stheta = (float) -Math.sin(theta);
            float ctheta = (float) Math.cos(theta);

            float x = stheta;
            float y = ctheta;
            float z = - _width / 2;

            // Each column j holds two vertices: index 2j at z = -width/2 with t = 0 and index 2j+1
            // at z = +width/2 with t = 1, and the strip alternates between them.
            int index = j;
            indices[index* 2] = (short)(index * 2); 
            
            vertices[index * 6] = GLType.fixed(x * fRadius);
            vertices[index * 6 + 1] = GLType.fixed(y * fRadius);
            vertices[index * 6 + 2] = GLType.fixed(z);
            texCoords[index * 4] = GLType.fixed(s);
            texCoords[index * 4 + 1] = GLType.fixed(0.0f);

            x = stheta;
            y = ctheta;
            z = _width / 2;

            indices[index* 2 +1] = (short)(index * 2 + 1); 
            
            vertices[index * 6 + 3] = GLType.fixed(x * fRadius);
            vertices[index * 6 + 4] = GLType.fixed(y * fRadius);
            vertices[index * 6 + 5] = GLType.fixed(z);
            texCoords[index * 4 + 2] = GLType.fixed(s);
            texCoords[index * 4 + 3] = GLType.fixed(1.0f);

            s += ds;
        }

        // Direct buffers in native byte order are needed so GL can read the arrays; position is
        // reset to 0 so drawing starts at the first element.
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

        ByteBuffer cbb = ByteBuffer.allocateDirect(indices.length * 2);
        cbb.order(ByteOrder.nativeOrder());
        _fBuffer = cbb.asShortBuffer();
        _fBuffer.put(indices);
        _fBuffer.position(0);

		this._nVertex = indices.length;

	}

	/**
	 * Both client states are disabled after drawing so later geometry does not inherit these
	 * pointers.
	 */
	@Override
	protected void Draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, _tBuffer);
        
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, _nVertex, GL10.GL_UNSIGNED_SHORT, _fBuffer);
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

       
	    }

	
}
