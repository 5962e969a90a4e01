/*
 * Base drawable that owns a color, a material and a transform, and routes Set calls to them by
 * type code before a subclass's Draw emits the vertices. Textures take two steps. SetTexture
 * records resource ids: one id, or an animation sequence that can play forward and then back.
 * ResetTexture, which needs a live GL context, uploads each id through GLTextureManager into its
 * own GL texture. Render applies the transform and the material, then either plain color or the
 * current texture frame, advancing animated frames once per call, and finally calls Draw.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLGeometry extends GLNode {
	
	private GLColor _Color = new GLColor();
	private GLMaterial _Material = new GLMaterial();
	private GLTransform _Transform = new GLTransform(false);

	/**
	 * Holds one GL texture name per entry of _resIDs; it stays null until ResetTexture runs with
	 * ids set, and while it is null Render draws untextured.
	 */
	private int[] _textureID = null;
	private int[] _resIDs = null;
	private int _curFrame = 0;
	private int _elapse = 0;
	private boolean _fAnimated = false;
	
	public static final int SHORT_BYTES = 2;
	public static final int INT_BYTES = 4;

	protected boolean _fSmooth,_fPoint,_fBlend,_fCCW,_fCullFace;
	
	public GLGeometry() {		
		_textureID = null;
		_resIDs = null;
		
		_fSmooth = true;
		_fPoint = false;
		_fBlend = true;
		_fCCW = true;
		_fCullFace = true;
	}
	@Override
	public void Set(int type,int r,int g,int b,int a) {
		if(type == 22)
			_Color.Set(type, r, g, b, a);
	}
	@Override
	public void Set(int type,float v1,float v2,float v3,float v4) {
		if(GLMaterial.ISMATERIAL(type))
			_Material.Set(type, v1, v2, v3, v4);
		// This is not an else-if: code 22 reaches the color, whatever the material check decided.
		if(type == 22)
			_Color.Set(type, v1, v2, v3, v4);
	}
	@Override
	public void Set(int type,GLVector3 pos) {
		if(GLTransform.ISTRANSFORM(type))
			_Transform.Set(type,pos);
	}
	@Override
	public void Set(int type,float v1,float v2,float v3) {
		if(GLTransform.ISTRANSFORM(type))
			_Transform.Set(type, v1, v2, v3);
		else if(GLMaterial.ISMATERIAL(type))
			_Material.Set(type, v1, v2, v3);
	}
	@Override
	public void Set(int type, float val) {
		if(GLTransform.ISTRANSFORM(type))
			_Transform.Set(type, val);
		else if(GLMaterial.ISMATERIAL(type))
			_Material.Set(type, val);
	}
	@Override
	public void Set(int type, boolean val) {
		// Codes 26 to 29 map to the blend, smooth, point and winding flags; other codes are
		// ignored.
		if(type == 26)
			_fBlend = val;
		else if(type == 27)
			_fSmooth = val;
		else if(type == 28)
			_fPoint = val;
		else if(type == 29)
			_fCCW = val;
	}
	@Override
	public void SetTexture(int resID) {
		// Replaces any earlier id list with a single entry and restarts at frame 0.
		_resIDs = new int[1];
		_resIDs[0] = resID;
		_curFrame = 0;
	}
	public void SetTexture(int frames,int[] resIDs,boolean fAutoReverse) {
		if(fAutoReverse) {
			// Auto-reverse mirrors the sequence without repeating the peak: ids a,b,c become
			// a,b,c,b,a, a length of 2*3-1. With auto-reverse, frames must be at least 1, because
			// 0 would give a length of -1.
			_resIDs = new int[frames*2 - 1];
			for(int i=0;i<frames;i++) {
				_resIDs[i] = resIDs[i];
				if(i < frames - 1)
					_resIDs[frames + i] = resIDs[frames - i - 2];
			}
			// The start frame is uniform over the whole sequence, for example 0 to 4 for three
			// frames with auto-reverse.
			_curFrame = (int)(Math.random()*(frames*2 - 1));
		} else {
			_resIDs = new int[frames];
			for(int i=0;i<frames;i++) 
				_resIDs[i] = resIDs[i];
			_curFrame = (int)(Math.random()*frames);
		}
		_fAnimated = true;
	}
	public void ResetTexture(GL10 gl,Context context) {
		if(_resIDs != null) {
			int frames = _resIDs.length;
			int width,height;
			ByteBuffer pixelBuffer;
			// A fresh name array is allocated on each call, so textures made by an earlier call
			// are no longer referenced here.
			_textureID = new int[frames];
			
			for(int i=0;i<frames;i++) {
				width = GLTextureManager.getInstance().GetWidth(context, _resIDs[i]);
				height = GLTextureManager.getInstance().GetHeight(context, _resIDs[i]);
				pixelBuffer = GLTextureManager.getInstance().GetBB(context, _resIDs[i]);
				
				gl.glEnable(GL10.GL_TEXTURE_2D);
				int[] tmp_tex = new int[1];
				gl.glGenTextures(1, tmp_tex, 0);
				_textureID[i] = tmp_tex[0];
				gl.glBindTexture(GL10.GL_TEXTURE_2D,_textureID[i]);
				// Uploads only level 0 as RGBA bytes, so the buffer must hold width*height*4
				// bytes; for example, 64x64 needs 16384.
				gl.glTexImage2D(GL10.GL_TEXTURE_2D,0,GL10.GL_RGBA,width,height,0,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,pixelBuffer);
			}
		} else
			_textureID = null;		
	}
	@Override
	public void Render(GL10 gl) {
		_Transform.Render(gl);
		_Material.Render(gl);
				
		if(_textureID == null) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_LINE_SMOOTH);
			gl.glEnable(GL10.GL_POINT_SMOOTH);

			_Color.Render(gl);
		} else {
			// Advances one frame per Render and wraps: with 5 frames, frame 4 is followed by frame
			// 0. The step runs before binding, so start frame s is first shown as s+1.
			if(_fAnimated) {
				_curFrame ++;
				if(_curFrame >= _textureID.length)
					_curFrame = 0;
			} else
				_curFrame = 0;
	
			// The color is still applied, so GL_MODULATE tints the texture by it.
			_Color.Render(gl);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D,_textureID[_curFrame]);
	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);		
			gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
		}
		// Draw runs last, with all the state above in place; the base version draws nothing.
		Draw(gl);
	}
	
	protected void Draw(GL10 gl) {}
}
