/*
 * Keeps a fixed table of (ra, dec) float pairs, one per label position, behind a lazily created
 * singleton. The private constructor fills the table once through NewPos, so each entry's index is
 * simply the order of its NewPos call. x and y read an entry back by that index and return 0 for
 * any index at or past the number of stored entries.
 */
package com.obrara.ovjet.OpenGL;

public class HerbConstellPos {
	private static final String TAG = "HerbConstellPos";
	/**
	 * Fixed capacity of 100 slots; the constructor fills 87 of them, so the table can take at most
	 * 13 more entries before NewPos throws ArrayIndexOutOfBoundsException.
	 */
	private ConsPos[] CONS_POS = new ConsPos[100];
	/**
	 * Number of filled slots, which is also the index the next NewPos call writes to.
	 */
	private int _numConstell = 0;

	private static HerbConstellPos sInstance = null;
	
	
	/**
	 * Created on the first call and reused afterwards, so the table is built only once per
	 * process.
	 */
	public static HerbConstellPos getInstance() {
		if (sInstance == null) {
			sInstance = new HerbConstellPos();
		}
		return sInstance;
	}
	private HerbConstellPos()
	{
		// Call order fixes the index: this first entry is index 0, so x(0) returns 254.051 and
		// y(0) returns 82.2022.
		NewPos( 254.051f, 82.2022f);
		NewPos( 71.0263f, 66.1731f);
		NewPos( 288.133f, 67.4856f);
		NewPos( 8.70708f, 55.9889f);
		NewPos( 321.842f, 70.1217f);
		NewPos( 164.390f, 62.2908f);
		
		NewPos( 182.665f, -16.9867f);
		NewPos( 196.802f, 28.3850f);
		NewPos( 216.880f, 30.8103f);
		NewPos( 211.890f, -9.80833f);
		NewPos( 232.482f, -14.4561f);
		NewPos( 145.044f, 24.2347f);
		NewPos( 137.290f, 2.73639f);
		NewPos( 192.837f, 38.8583f);
		NewPos( 109.793f, 49.4100f);
		NewPos( 232.613f, 27.0511f);
		NewPos( 156.295f, -0.124167f);
		NewPos( 161.930f, 34.7539f);
		NewPos( 168.585f, -14.2372f);
		NewPos( 280.256f, 39.5653f);
		NewPos( 288.862f, -44.6467f);
		NewPos( 292.301f, 7.16667f);
		NewPos( 308.215f, 14.2472f);
		NewPos( 277.441f, -8.31417f);
		NewPos( 304.660f, 39.9364f);
		NewPos( 336.340f, 47.195f);
		NewPos( 291.136f, 24.4622f);
		NewPos( 250.921f, -34.1117f);
		NewPos( 268.470f, 29.2586f);
		NewPos( 295.732f, 18.2875f);
		NewPos( 330.638f, -33.4764f);
		NewPos( 26.6308f, -10.8292f);
		NewPos( 27.2783f, 20.3192f);
		NewPos( 14.437900f, 7.35167f);
		NewPos( 320.240f, -22.8444f);
		NewPos( 317.706f, 4.83444f);
		NewPos( 339.1180f, 10.3092f);
		NewPos( 58.1183f, 35.5036f);
		NewPos( 337.554f, -0.633056f);
		NewPos( 15.9237f, 46.7086f);

		NewPos( 100.661f, 2.52167f);
		NewPos( 129.375f, 21.8283f);
		NewPos( 79.9921f, 28.5231f);
		NewPos( 113.517f, 5.48139f);
		NewPos( 85.6058f, -14.8592f);
		NewPos( 94.5738f, -17.9061f);
		NewPos( 72.2604f, 2.27694f);
		NewPos( 99.444600f, 25.2303f);
		NewPos( 65.693700f, 18.9586f);
		NewPos( 120.821f, -24.0158f);
		NewPos( 163.014f, -36.6000f);
		NewPos( 280.738f, -62.3019f);
		NewPos( 55.735800f, -65.1214f);
		NewPos( 241.348f, -78.4436f);
		NewPos( 129.893f, -32.8258f);
		NewPos( 121.902f, -68.3233f);
		NewPos( 190.469f, -59.1419f);
		NewPos( 285.788f, -39.4994f);
		NewPos( 158.274f, -47.7061f);
		NewPos( 335.823f, -44.0064f);
		NewPos( 274.890f, -46.0233f);
		NewPos( 57.195800f, -74.5456f);
		NewPos( 243.257f, -4.44889f);
		NewPos( 235.393f, 15.7347f);
		NewPos( 1.08417f, -46.2992f);
		NewPos( 86.8583f, -35.8058f);
		NewPos( 30.8975f, 34.5144f);
		NewPos( 62.6717f, -42.5408f);
		NewPos( 52.3425f, -21.9681f);
		NewPos( 232.119f, -40.8306f);

		NewPos( 311.749f, -58.8314f);
		NewPos( 259.244f, -56.2833f);
		NewPos( 348.356f, -33.0767f);
		NewPos( 69.630f, -37.3394f);
		NewPos( 244.962f, -47.3267f);
		NewPos( 161.212f, -80.0128f);
		NewPos( 228.852f, -58.9606f);
		NewPos( 227.392f, -68.3100f);
		NewPos( 207.325f, -46.7958f);
		NewPos( 6.740420f, -63.5092f);
		NewPos( 193.847f, -71.0094f);
		NewPos( 338.963f, -81.9058f);
		NewPos( 313.790f, -32.6486f);
		NewPos( 86.228800f, -51.1025f);
		NewPos( 46.955400f, -29.3811f);
		NewPos( 83.189200f, -62.5553f);
		NewPos( 93.305000f, -74.7186f);
	}
	void NewPos(float ra,float dec)
	{
		// The post-increment writes at the current count and then advances it, keeping entries
		// contiguous from index 0.
		CONS_POS[_numConstell++] = new ConsPos(ra, dec);
	}
	
	// return x position of constellation name
	float x(int index)
	{
		// An index past the stored entries returns 0 instead of reading an empty (null) slot.
		if(index >= _numConstell)return 0;
		return CONS_POS[index]._x;
	}
	// return y position of constellation name
	float y(int index)
	{
		if(index >= _numConstell)return 0;
		return CONS_POS[index]._y;
	}
	
	/**
	 * The ra argument is stored as _x and the dec argument as _y.
	 */
	private class ConsPos
	{
		public float _x, _y;
		ConsPos(float x,float y)
		{
			_x = x;
			_y = y;
		}
	}
}
