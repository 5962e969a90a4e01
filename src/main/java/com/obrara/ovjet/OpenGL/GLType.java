/*
 * Shared math constants and helpers: degree/radian conversion, angle wrapping, and 16.16
 * fixed-point values in which ONE = 65536 stands for 1.0.
 */
package com.obrara.ovjet.OpenGL;

public class GLType {
	public final static int MAX_CONSTELL  =	87;
	public	static int	ONE = 65536;
	public	static int	HALF = ONE / 2;
	public	static int	DISTANCE = 100;
	public static float GLT_PI = 3.141592653579f;
	public static float GLT_PI_DIV_180 = 3.141592653579f / (float) 180;
	public static float GLT_INV_PI_DIV_180 = (float) 180 / 3.141592653579f;
	
	static public float DEG2RAD(float x) {return GLT_PI_DIV_180 * x;}
	static public float RAD2DEG(float x) {return GLT_INV_PI_DIV_180 * x;}
	static public double DEG2RAD(double x) {return GLT_PI_DIV_180 * x;}
	static public double RAD2DEG(double x) {return GLT_INV_PI_DIV_180 * x;}
	
	
	/**
	 * Wraps by whole turns into [0, 360]: -30 gives 330, 725 gives 5, and 360 stays 360 since only
	 * values above it are reduced.
	 */
	static public double TrimDegree(double ang) {
		double deg = ang;
		while (deg > 360) deg -= 360;
		while (deg < 0) deg += 360;
		return deg;
	}
	
	  /**
	   * Fixed-point cosine of an angle in degrees, truncated toward zero: 60 gives 32768, that is
	   * 0.5.
	   */
	  public static int fixedcos(final int degrees) {
		  return (int)(ONE * Math.cos(degrees * 2 * 3.141592653589793d / 360));
	  }
	  
	  public static int fixedcos(final float degrees) {
		  return (int)(ONE * Math.cos(degrees * 2 * 3.141592653589793d / 360));
	  }
	  
	  public static int fixedsin(final int degrees) {
		  return (int)(ONE * Math.sin(degrees * 2 * 3.141592653589793d / 360));
	  }
	  
	  public static int fixedsin(final float degrees) {
		  return (int)(ONE * Math.sin(degrees * 2 * 3.141592653589793d / 360));
	  }
	  
	  public static float cos(final float f) {
		  return (float)Math.cos(f); 
	  }
		  
	  public static float sin(final float f) {
		  return (float)Math.sin(f);
	  }
		  
	  /**
	   * cosx and sinx take degrees, while cos and sin take radians.
	   */
	  public static float cosx(final float degrees) {
		  return (float)Math.cos(degrees * 2 * 3.141592653589793d / 360);
	  }
		  
	  public static float sinx(final float degrees) {
		  return (float)Math.sin(degrees * 2 * 3.141592653589793d / 360);
	  }
		  
	  public static int fixed(int value) {
		  return ONE * value;
	  }
		  
	  /**
	   * Truncates toward zero: 0.6f gives 39321.
	   */
	  public static int fixed(float value) {
		  return (int)(ONE * value);
	  }
}
