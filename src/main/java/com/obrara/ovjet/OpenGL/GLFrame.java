/*
 * Keeps a position plus an up and a forward vector for an object or a camera, and turns them into
 * GL matrices. Move methods shift the position along those directions or along world axes. Rotate
 * methods build a GLMatrix rotation about a local or world axis and turn forward, up or both with
 * it. ApplyActorTransform multiplies in the frame as placed in the world, while
 * ApplyCameraTransform multiplies in the inverse view, so that the world is seen from the frame.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLFrame {
	protected GLVector3 vLocation = null;		
	protected GLVector3 vUp = null;			
	protected GLVector3 vForward = null;		
 
	public GLFrame() {
		vLocation = new GLVector3();
		vUp = new GLVector3();
		vForward = new GLVector3();
		Reset();
	}
	
	public void Reset() {
		vLocation.Set(0.0f,0.0f,0.0f);
		// The default up vector points along negative y and the default forward vector along
		// positive z.
		vUp.Set(0.0f,-1.0f,0.0f);
		vForward.Set(0.0f,0.0f,1.0f);
	}
	
	public GLVector3 Location() {
		return vLocation;
	}
	public GLVector3 Up() {
		return vUp;
	}
	public GLVector3 Forward() {
		return vForward;
	}
	
	public GLMatrix GetMatrix() {
		GLMatrix res = new GLMatrix();
		// The x axis is up cross forward, so the four rows hold the basis and then the position.
		GLVector3 vXAxis = vUp.Cross(vForward);
		res.SetRow(0,vXAxis);
		res.SetRow(1,vUp);
		res.SetRow(2,vForward);
		res.SetRow(3,vLocation);
		return res;
	}
	
	public void SetLocation(GLVector3 newPos) {
		// The given vector object itself is stored, not a copy, so the caller and this frame share
		// it.
		vLocation = newPos;
	}
	public void ApplyActorTransform(GL10 gl) {
		GetMatrix().MultMatrix(gl);
	}
	public void ApplyCameraTransform(GL10 gl) {
		GLMatrix mMatrix = new GLMatrix();
		// The view looks down the negated forward vector, so -forward becomes the z column of the
		// view basis.
		GLVector3 zFlipped = new GLVector3(0.0f,0.0f,0.0f).Sub(vForward);
		
		GLVector3 vAxisX = vUp.Cross(zFlipped);
		
		mMatrix.SetColumn(0,vAxisX);	
		mMatrix.SetColumn(1,vUp);		
		mMatrix.SetColumn(2,zFlipped);	
		// The translation column stays zero here; the position is undone afterwards by translating
		// by -location, which gives rotation times translation.
		mMatrix.SetColumn(3,new GLVector3(0.0f,0.0f,0.0f));

		mMatrix.MultMatrix(gl);
		new GLVector3(0.0f,0.0f,0.0f).Sub(vLocation).Translatef(gl);
	}

	
	
	public void MoveForward(float fStep) {
		// Moves the position by fStep times forward; with a unit forward vector, a step of 2 moves
		// 2 units.
		vLocation = vLocation.Add(vForward.Multi(fStep));
	}
	public void MoveUp(float fStep) {
		vLocation = vLocation.Add(vUp.Multi(fStep));
	}
	public void MoveRight(float fStep) {
		GLVector3 vCross = vUp.Cross(vForward);
		vLocation = vLocation.Add(vCross.Multi(fStep));
	}
	public void TranslateWorld(float x,float y,float z) {
		vLocation = vLocation.Add(new GLVector3(x,y,z));
	}
	public void TranslateWorld(GLVector3 move) {
		vLocation = vLocation.Add(move);
	}
	public void TranslateLocal(float x, float y, float z) {
		MoveRight(x);
		MoveUp(y);
		MoveForward(z);
	}

	public void RotateLocalY(float fAngle) {
		GLMatrix rot = new GLMatrix();
		// This is a yaw: forward turns about up, and up is left as it is because it is the
		// rotation axis.
		rot.Rotate(fAngle,vUp);
		vForward = rot.RotateVector(vForward);
	}
	public void RotateLocalX(float fAngle) {
		GLMatrix rot = new GLMatrix();
		// The pitch axis is the frame's own x axis, up cross forward; both forward and up turn, so
		// they stay perpendicular.
		GLVector3 vCross = vUp.Cross(vForward);
		rot.Rotate(fAngle,vCross);
		vForward = rot.RotateVector(vForward);	
		vUp = rot.RotateVector(vUp);
	}
	public void RotateLocalZ(float fAngle)	{
		GLMatrix rot = new GLMatrix();
		// This is a roll: only up turns, about forward.
		rot.Rotate(fAngle,vForward);
		vUp = rot.RotateVector(vUp);
	}
	public void RotateWorldY(float fAngle) {
		GLMatrix mRotation = new GLMatrix();
		mRotation.Rotate(fAngle,0.0f,1.0f,0.0f);
		vForward = mRotation.RotateVector(vForward);	
		vUp = mRotation.RotateVector(vUp);
	}
	public void RotateWorldX(float fAngle) {
		GLMatrix mRotation = new GLMatrix();
		mRotation.Rotate(fAngle,1.0f,0.0f,0.0f);
		vForward = mRotation.RotateVector(vForward);	
		vUp = mRotation.RotateVector(vUp);
	}
	public void RotateWorldZ(float fAngle) {
		GLMatrix mRotation = new GLMatrix();
		mRotation.Rotate(fAngle,0.0f,0.0f,1.0f);
		vForward = mRotation.RotateVector(vForward);	
		vUp = mRotation.RotateVector(vUp);
	}
	public void RotateSphereY(float fAngle) {
		// Uses the same steps as RotateWorldY: forward and up turn about world y, and the location
		// does not change.
		GLMatrix mRotation = new GLMatrix();
		mRotation.Rotate(fAngle,0.0f,1.0f,0.0f);
		vForward = mRotation.RotateVector(vForward);	
		vUp = mRotation.RotateVector(vUp);
	}
	public void RotateSphereX(float fAngle) {
		GLMatrix mRotation = new GLMatrix();
		mRotation.Rotate(fAngle,1.0f,0.0f,0.0f);
		vForward = mRotation.RotateVector(vForward);	
		vUp = mRotation.RotateVector(vUp);
	}
	public void RotateSphereZ(float fAngle) {
		GLMatrix mRotation = new GLMatrix();
		mRotation.Rotate(fAngle,0.0f,0.0f,1.0f);
		vForward = mRotation.RotateVector(vForward);	
		vUp = mRotation.RotateVector(vUp);
	}
}
