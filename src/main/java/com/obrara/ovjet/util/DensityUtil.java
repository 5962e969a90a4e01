/*
 * Converts between density-independent units and pixels using the display density; densityToPixel
 * adds 0.5 to round, so 10 dp at density 1.5 gives 15.
 */
package com.obrara.ovjet.util;

import android.content.res.Resources;

public class DensityUtil
{
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

	public static int densityToPixel(Resources r, float dp)
	{
		final float scale = r.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	public static float pixelToDp(Resources r, int pixel) {
		final float scale = r.getDisplayMetrics().density;
		return ((float) pixel / DEFAULT_HDIP_DENSITY_SCALE * scale);
	}
	
}
