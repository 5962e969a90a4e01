/*
 * Builds a wire sphere of the given radius as fixed-point vertices and draws it as a single line
 * strip. It has 24 stacks running from the +z pole to the -z pole and 24 slices around. The
 * constructor calls Generate, so the buffer is ready on return.
 */
package com.obrara.ovjet.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GeoGuideLine extends GLGeometry
{
    private static final int SPHERE_SLICES = 24;
    private static final int SPHERE_STACKS = 24;


	private float _radius;
	private IntBuffer _vBuffer = null;
	private ShortBuffer _fBuffer = null;
	
	private int _nVertex;// face vertext count;
	
	public GeoGuideLine(float radius
			)
	{
		_radius = radius;
		
		_nVertex = 0;
		_fSmooth = false;
		Generate();
	}
	
	@Override
	public void Generate()
	{
        float fRadius = _radius;
        int iSlices = SPHERE_SLICES;
        int iStacks = SPHERE_STACKS;
        
        // With 24 stacks, rho steps by π/24, or 7.5 degrees, starting from the pole at rho 0; x =
        // -sin θ sin ρ, y = cos θ sin ρ and z = cos ρ put every vertex on the sphere.
        float drho = 3.1415927f / iStacks;
        float dtheta = 6.2831855f / iSlices;
        float ds = 1.0f / iSlices;
        float dt = 1.0f / iStacks;
        float t = 1.0f;
        int imin = 0;
        int imax = iStacks;

        
        int[] vertices = new int[iStacks * (iSlices+1) * 6];
        short[] indices = new short[iStacks * (iSlices+1)* 2];
       
        for (int i = imin; i < imax; i++) 
        {
            float rho = i * drho;
            float srho = (float) Math.sin(rho);
            float crho = (float) Math.cos(rho);
            float srhodrho = (float) Math.sin(rho + drho);
            float crhodrho = (float) Math.cos(rho + drho);

            float s = 0.0f;
            for (int j = 0; j <= iSlices; j++)
            {
                // The last slice uses angle 0 so each ring closes on its first point.
                float theta = (j == iSlices) ? 0.0f : j * dtheta;
                float stheta = (float) -Math.sin(theta);
                float ctheta = (float) Math.cos(theta);

                float x = stheta * srho;
                float y = ctheta * srho;
                float z = crho;

                // Vertex pairs are laid out stack by stack, each pair holding a point at rho and
                // one at rho + drho; the largest index, 24 × 25 × 2 − 1 = 1199, fits a short.
                int index = i * (iSlices + 1) + j;
                indices[index* 2] = (short)(index * 2); 
                
                vertices[index * 6] = GLType.fixed(x * fRadius);
                vertices[index * 6 + 1] = GLType.fixed(y * fRadius);
                vertices[index * 6 + 2] = GLType.fixed(z * fRadius);

                x = stheta * srhodrho;
                y = ctheta * srhodrho;
                z = crhodrho;

                indices[index* 2 +1] = (short)(index * 2 + 1); 
                
                vertices[index * 6 + 3] = GLType.fixed(x * fRadius);
                vertices[index * 6 + 4] = GLType.fixed(y * fRadius);
                vertices[index * 6 + 5] = GLType.fixed(z * fRadius);

                s += ds;
            }

            t -= dt;
        }

        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        _vBuffer = vbb.asIntBuffer();
        _vBuffer.put(vertices);
        _vBuffer.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(indices.length * 2);
        cbb.order(ByteOrder.nativeOrder());
        _fBuffer = cbb.asShortBuffer();
        _fBuffer.put(indices);
        _fBuffer.position(0);
        

		this._nVertex = indices.length;

		
	}

	@Override
	protected void Draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, _vBuffer);
        
		// The strip visits vertices in index order, so it zigzags between neighbouring rings and
		// runs on from the end of one stack into the start of the next.
		gl.glDrawElements(GL10.GL_LINE_STRIP, _nVertex, GL10.GL_UNSIGNED_SHORT, _fBuffer);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

       
	    }

}
