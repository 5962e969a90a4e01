/*
 * Forms a first-child/next-sibling tree of drawable nodes. Traverse walks it depth-first, using
 * the GL matrix stack to scope each node's transforms. Every other method on the base node is an
 * empty hook that subclasses override.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLNode {
	private GLNode _child =null;
	private GLNode _sibling =null;
	/**
	 * When true, Traverse skips push and pop, so this node's matrix changes leak to its siblings
	 * and to later nodes.
	 */
	protected boolean _KeepMatrix=false;
	private boolean _show=true;
	protected boolean _showAniway=false;

	public GLNode Child(){
		return _child;
	}

	public void Show(boolean fset){
		_show=fset;
	}
	
	public void Generate(){
	}

	public void SetTexture(int resID){
	}

	public void SetPos(Float fx,Float fy,Float fz){
	}

	public void Set(int mode,int xx,int yy,int zz,int ww){
	}
	public void Set(int mode,float x1,float y1,float z1,float w1){
	}
	public void Set(int mode,GLVector3 v1){
	}
	public void Set(int mode,float w1,float h1,float d1){
	}
	public void Set(int mode,float w1){
	}
	public void Set(int mode,boolean b1){
	}

	public void Render(GL10 gl){
	}

	public boolean IsShow(){
		return _show;
	}
	
	/**
	 * Children are traversed inside this node's push, so they inherit its transforms. A hidden
	 * node skips its children but still renders itself if _showAniway is set.
	 */
	public void Traverse(GL10 gl){
		if(!_KeepMatrix)gl.glPushMatrix();
		if(_show){
			Render(gl);
			if(_child !=null )_child.Traverse(gl);
		}
		else if(_showAniway){
			Render(gl);
		}
		// The matrix is popped before siblings run, so siblings start from the parent's matrix.
		if(!_KeepMatrix)gl.glPopMatrix();
		if(_sibling !=null ) _sibling.Traverse(gl);
	}

	/**
	 * A new child is appended at the end of the existing sibling chain, so children render in the
	 * order they were added.
	 */
	void AddChild(GLNode c){
		if(c!=null){
			if(_child ==null )_child =c;
			else _child .AddSibling(c);
		}
	}

	void AddSibling(GLNode s){
		if(s!=null){	
			if( _sibling ==null) _sibling=s;
			else _sibling.AddSibling(s);
		}
	}
}
