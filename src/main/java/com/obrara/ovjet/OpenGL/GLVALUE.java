/*
 * Integer codes passed to a node's Set methods to pick what changes: projection and view-volume
 * settings, location, moves, translations and rotations (codes 5 to 16, the ones GLTransform
 * handles), then lighting, material, fog, blending and shading options.
 */
package com.obrara.ovjet.OpenGL;

public class GLVALUE {
	public static final int PERSPECTIVE = 0;
	public static final int ORTHO		= 1;
	public static final int VFOVY		= 2;
	public static final int VNEAR		= 3;
	public static final int VFAR		= 4;
	public static final int LOCATION	= 5;
	public static final int MOVEFORWARD = 6;
	public static final int MOVEUP      = 7;
	public static final int MOVERIGHT   = 8;
	public static final int TRANSWORLD  = 9;
	public static final int TRANSLOCAL  = 10;
	public static final int ROTATEY     = 11;
	public static final int ROTATEX     = 12;
	public static final int ROTATEZ     = 13;
	public static final int ROTATESPHEREY     = 14;
	public static final int ROTATESPHEREX     = 15;
	public static final int ROTATESPHEREZ     = 16;
	public static final int AMBIENT     = 17;
	public static final int DIFFUSE     = 18;
	public static final int SPECULAR    = 19;
	public static final int SHININESS   = 20;
	public static final int LIGHTPOS    = 21;
	public static final int COLOR       = 22;
	public static final int LOWLIGHT    = 23;
	public static final int FOGSTART    = 24;
	public static final int FOGEND      = 25;
	public static final int ALPHABLEND  = 26;
	public static final int SMOOTH      = 27;
	public static final int ISPOINT     = 28;
	public static final int ISCCW       = 29;
}
