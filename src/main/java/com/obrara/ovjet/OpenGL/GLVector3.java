/*
 * Three-component float vector used by the geometry and scene code. Add, Sub, Multi, Cross and
 * Normal return new vectors, while Set and Normalize overwrite this vector's own array in place.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLVector3 
{
	private float _fVal[] = new float[3];
	public GLVector3(float x, float y, float z) {
		_fVal[0] = x;
		_fVal[1] = y;
		_fVal[2] = z;
	}

	public GLVector3() {
		_fVal[0] = 0;
		_fVal[1] = 0;
		_fVal[2] = 0;
	}

	public String ToString() {
		String res = "(" + _fVal[0] + "," + _fVal[1] +"," + _fVal[2] + ")"; 
		return res;
	}

	GLVector3 Add(GLVector3 other) {
		return new GLVector3(x()+other.x(), y() + other.y(), z() + other.z());
	}
	GLVector3 Sub(GLVector3 other) {
		return new GLVector3(x()-other.x(), y() - other.y(), z() - other.z());
	}

	GLVector3 Multi(float scale) {
		return new GLVector3(x()*scale, y()*scale, z()*scale);
	}

	public float Dot(GLVector3 other) {
		return x() * other.x() + y() * other.y() + z() * other.z();
		
	}

	void Set(GLVector3 other) {
		_fVal[0] = other.x();
		_fVal[1] = other.y();
		_fVal[2] = other.z();	
	}
	void Set(float x, float y, float z)
	{
		_fVal[0] = x;
		_fVal[1] = y;
		_fVal[2] = z;
	}

    float x() { return _fVal[0]; }
    float y() { return _fVal[1]; }
    float z() { return _fVal[2]; }
    
    /**
     * Right-handed cross product this × other; for example (1,0,0) × (0,1,0) gives (0,0,1).
     */
    GLVector3 Cross(GLVector3 other)
    {
    	return new GLVector3(y() * other.z() -other.y()*z(),
    			z() * other.x()-other.z() *x() ,
    			x() * other.y() -other.x()*y());
    }
    /**
     * Unit normal of the triangle this, vP2, vP3, taken as the cross product of the edges this→vP2
     * and this→vP3, so swapping vP2 and vP3 flips its sign.
     */
    GLVector3 Normal(GLVector3 vP2, GLVector3 vP3)
    {
    	// 기준은 자기 자신
    	GLVector3 vNormal;
    	GLVector3 vV1;
    	GLVector3 vV2;

    	vV1 = vP2.Sub(this);
    	vV2 = vP3.Sub(this);
    	
    	vNormal = vV1.Cross(vV2);

    	vNormal.Normalize();
    	return vNormal;
    }
    float GetLengthSqrd()
    {
    	return _fVal[0]*_fVal[0] + _fVal[1]*_fVal[1] + _fVal[2]*_fVal[2];
    }
    float GetLength()
    {
    	return (float) Math.sqrt(GetLengthSqrd());
    }
    /**
     * Divides each component by the length in place; a zero-length vector gives NaN components.
     */
    void Normalize()
    {
    	float fLength = GetLength();

    	_fVal[0] = _fVal[0] / fLength;
    	_fVal[1] = _fVal[1] / fLength;
    	_fVal[2] = _fVal[2] / fLength;

    }
    
    void Translatef(GL10 gl)
    {
    	gl.glTranslatef(_fVal[0], _fVal[1], _fVal[2]);
    }

}
