/*
 * Holds a 4x4 float matrix and builds transforms on it in the same order as OpenGL's
 * fixed-function matrix calls. Translation, Scale and Rotate each build a fresh matrix and
 * post-multiply it onto the current one through Multi. So the transform added last is the first
 * applied to a vertex. The result can be read back per element, applied to a GLVector3, or passed
 * to GL through MultMatrix.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLMatrix {
	/**
	 * Stored column-major: the element at row r, column c lives at index c*4+r, so indices 12..14
	 * hold the translation, as glMultMatrixf expects.
	 */
	private float elements[]=new float[16];

	public GLMatrix(){
		Identity();
	}

	/**
	 * Computes this = this * a and returns this so calls can chain.
	 */
	public GLMatrix Multi(GLMatrix a){
		float result[]=new float[16];
		result[0]=elements[0]*a.elements[0]+elements[4]*a.elements[1]+elements[8]*a.elements[2]+elements[12]*a.elements[3];
		result[4]=elements[0]*a.elements[4]+elements[4]*a.elements[5]+elements[8]*a.elements[6]+elements[12]*a.elements[7];
		result[8]=elements[0]*a.elements[8]+elements[4]*a.elements[9]+elements[8]*a.elements[10]+elements[12]*a.elements[11];
		result[12]=elements[0]*a.elements[12]+elements[4]*a.elements[13]+elements[8]*a.elements[14]+elements[12]*a.elements[15];
		result[1]=elements[1]*a.elements[0]+elements[5]*a.elements[1]+elements[9]*a.elements[2]+elements[13]*a.elements[3];
		result[5]=elements[1]*a.elements[4]+elements[5]*a.elements[5]+elements[9]*a.elements[6]+elements[13]*a.elements[7];
		result[9]=elements[1]*a.elements[8]+elements[5]*a.elements[9]+elements[9]*a.elements[10]+elements[13]*a.elements[11];
		result[13]=elements[1]*a.elements[12]+elements[5]*a.elements[13]+elements[9]*a.elements[14]+elements[13]*a.elements[15];
		result[2]=elements[2]*a.elements[0]+elements[6]*a.elements[1]+elements[10]*a.elements[2]+elements[14]*a.elements[3];
		result[6]=elements[2]*a.elements[4]+elements[6]*a.elements[5]+elements[10]*a.elements[6]+elements[14]*a.elements[7];
		result[10]=elements[2]*a.elements[8]+elements[6]*a.elements[9]+elements[10]*a.elements[10]+elements[14]*a.elements[11];
		result[14]=elements[2]*a.elements[12]+elements[6]*a.elements[13]+elements[10]*a.elements[14]+elements[14]*a.elements[15];
		result[3]=elements[3]*a.elements[0]+elements[7]*a.elements[1]+elements[11]*a.elements[2]+elements[15]*a.elements[3];
		result[7]=elements[3]*a.elements[4]+elements[7]*a.elements[5]+elements[11]*a.elements[6]+elements[15]*a.elements[7];
		result[11]=elements[3]*a.elements[8]+elements[7]*a.elements[9]+elements[11]*a.elements[10]+elements[15]*a.elements[11];
		result[15]=elements[3]*a.elements[12]+elements[7]*a.elements[13]+elements[11]*a.elements[14]+elements[15]*a.elements[15];
		// The product is built in a separate array and copied in only at the end, so every term
		// reads the old values; this also makes m.Multi(m) give the true square.
		for(int i=0;i<16;i++)elements[i]=result[i];
		return this;
	}

	public void Identity(){
		for(int i=0;i<16;i++)elements[i]=0;
		elements[0]=1;elements[5]=1;elements[10]=1;elements[15]=1;
	}

	/**
	 * Post-multiplies, so on an identity matrix Translation(1,2,3) then Scale(2,2,2) scales a
	 * vertex first: the translation column stays 1,2,3 because result[12] = 1*0 + 0*0 + 0*0 + 1*1
	 * = 1.
	 */
	public void Translation(float x,float y,float z){
		GLMatrix a=new GLMatrix();
		a.elements[12]=x;a.elements[13]=y;a.elements[14]=z;
		Multi( a);
	}

	public void Scale(float x,float y,float z){
		GLMatrix a=new GLMatrix();
		a.elements[0]=x;a.elements[5]=y;a.elements[10]=z;
		Multi( a);
	}

	public void Rotate(float angle,GLVector3 v){
		Rotate(angle,v.x(),v.y(),v.z());
	}	

	/**
	 * angle is in radians, since it goes straight to Math.sin and Math.cos.
	 */
	public void Rotate(float angle,float vx,float vy,float vz){
		float sinSave,cosSave,oneMinusCos;
		float rotMat[] = new float[16];

		// A zero axis cannot be normalized (it would divide by zero), so the matrix is left
		// unchanged.
		if ( vx == 0.0f && vy == 0.0f && vz == 0.0f) return;
		/* Perform rotation about arbitrary axis */
		float vecLength = (float)Math.sqrt( vx*vx + vy*vy + vz*vz );
		// The axis is normalized, so its length does not matter: (0,0,2) acts like (0,0,1).
		vx /= vecLength;
		vy /= vecLength;
		vz /= vecLength;
		sinSave = (float)Math.sin( angle );
		cosSave = (float)Math.cos( angle );
		oneMinusCos = 1.0f - cosSave;

		float xx = (vx) * (vx);
		float yy = (vy) * (vy);
		float zz = (vz) * (vz);
		float xy = (vx) * (vy);
		float yz = (vy) * (vz);
		float zx = (vz) * (vx);
		float xs = (vx) * sinSave;
		float ys = (vy) * sinSave;
		float zs = (vz) * sinSave;

		// Example: axis (0,0,1) and angle pi/2 give sin 1 and cos 0, so [0]=0, [1]=1, [4]=-1 and
		// [5]=0, which maps the x axis onto the y axis.
		rotMat[0] = (oneMinusCos * xx) + cosSave;
		rotMat[4] = (oneMinusCos * xy) - zs;
		rotMat[8] = (oneMinusCos * zx) + ys;
		rotMat[12] = 0.0f;

		rotMat[1] = (oneMinusCos * xy) + zs;
		rotMat[5] = (oneMinusCos * yy) + cosSave;
		rotMat[9] = (oneMinusCos * yz) - xs;
		rotMat[13] = 0.0f;

		rotMat[2] = (oneMinusCos * zx) - ys;
		rotMat[6] = (oneMinusCos * yz) + xs;
		rotMat[10] = (oneMinusCos * zz) + cosSave;
		rotMat[14] = 0.0f;

		rotMat[3] = 0.0f;
		rotMat[7] = 0.0f;
		rotMat[11] = 0.0f;
		rotMat[15] = 1.0f;
		GLMatrix a=new GLMatrix();
		for(int i=0;i<16;i++)a.elements[i]=rotMat[i];
		Multi( a);
	}

	/**
	 * Swaps each of the six pairs across the diagonal in place.
	 */
	public void Transpose(){
		float temp=0.0f;
		temp=elements[1];elements[1]=elements[4];elements[4]=temp;
		temp=elements[2];elements[2]=elements[8];elements[8]=temp;
		temp=elements[3];elements[3]=elements[12];elements[12]=temp;
		temp=elements[6];elements[6]=elements[9];elements[9]=temp;
		temp=elements[7];elements[7]=elements[13];elements[13]=temp;
		temp=elements[11];elements[11]=elements[14];elements[14]=temp;
	}

	/**
	 * Uses only the upper 3x3 block, so translation is ignored.
	 */
	public GLVector3 RotateVector(GLVector3 src){
		float x=elements[0] *src.x()+elements[4] *src.y()+elements[8] *src.z();
		float y=elements[1] *src.x()+elements[5] *src.y()+elements[9] *src.z();
		float z=elements[2] *src.x()+elements[6] *src.y()+elements[10] *src.z();
		return new GLVector3(x,y,z);
	}

	/**
	 * Adds the translation column and treats w as 1, with no perspective divide.
	 */
	public GLVector3 TransformVector(GLVector3 src){
		float x=elements[0] *src.x()+elements[4] *src.y()+elements[8] *src.z()+elements[12];
		float y=elements[1] *src.x()+elements[5] *src.y()+elements[9] *src.z()+elements[13];
		float z=elements[2] *src.x()+elements[6] *src.y()+elements[10] *src.z()+elements[14];
		return new GLVector3(x,y,z);
	}

	public void Set(int index, float value) {
		elements[index]=value;
	}

	/**
	 * i is the row and j the column, which gives index j*4+i in column-major storage.
	 */
	public void Set(int i,int j, float value) {
		elements[(j<<2) +i]=value;
	}

	/**
	 * Writes the four consecutive elements starting at i*4. The fourth is 1 only for i==3,
	 * otherwise 0. An i outside 0..3 is ignored without any error.
	 */
	void SetRow(int i,GLVector3 v){
		if(i<0 || i>3)return ;
		elements[(i<<2)]=v.x();
		elements[(i<<2)+1]=v.y();
		elements[(i<<2)+2]=v.z();
		if(i==3)elements[(i<<2)+3]=1.0f;
		else elements[(i<<2)+3]=0.0f;
	}

	/**
	 * Writes elements col, col+4, col+8 and col+12. The last is 1 only for col==3, otherwise 0. An
	 * out-of-range col is ignored.
	 */
	public void SetColumn(int col,GLVector3 v){
		if(col<0 || col>3)return ;
		elements[col     ]=v.x();
		elements[col+4 ]=v.y();
		elements[col+8 ]=v.z();
		if(col==3)elements[col+12] =1.0f;
		else elements[col+12]=0.0f;
	}

	public float Get(int index) {
		return elements[index];
	}


	public void MultMatrix(GL10 gl){
		gl.glMultMatrixf(elements,0);
	}
}
