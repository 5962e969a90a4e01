/*
 * Picks the GL clear color at each Render: the stored fixed-point color when shown, a preset color
 * in black mode, and zero in every channel when hidden.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLBackground extends GLNode {
	private int _r,_g,_b,_a;
	private boolean _fblack;
	
	GLBackground(int r,int g,int b,int a) {
		_r = r;_g = g;_b = b;_a = a;
		_fblack = false;
		_showAniway = true;
	}
	
	public void Black(boolean fset) {
		_fblack = fset;
	}
	
	@Override
	public void Render(GL10 gl) {
		if(IsShow()) {
			// Black mode overrides the stored color only while the node is shown.
			if(_fblack)
				gl.glClearColorx(GLType.fixed(0.004f),GLType.fixed(0.289f),GLType.fixed(0.504f),GLType.fixed(1.0f));
			else
				gl.glClearColorx(_r,_g,_b,_a);
		} else 
			gl.glClearColorx(0,0,0,0);		
	}
}
