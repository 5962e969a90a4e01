/*
 * Decodes drawable resources into raw RGBA pixel buffers and caches them by resource ID, with
 * width and height, for texture upload elsewhere. Init preloads the fixed sky icons plus the
 * constellation range; GetWidth, GetHeight and GetBB return cached entries and decode missing ones
 * on demand through AddTexture. removeAll empties the cache so later requests decode again.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrara.ovjet.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

public class GLTextureManager {
	private static GLTextureManager sInstance = null;

	private HashMap<Integer, GLTexture> _textures = new HashMap<Integer, GLTexture>();

	private GLTextureManager() {}

	public static GLTextureManager getInstance() {
		if (null == sInstance) {
			sInstance = new GLTextureManager();
		}

		return sInstance;
	}
	
	public void removeAll() {
		_textures.clear();
	}

	public void Init(Context context) {

		AddTexture(context, R.drawable.sky_cons_spot_big);
		
		AddTexture(context, R.drawable.star_ain_small01);
		AddTexture(context, R.drawable.star_ain_small02);
		AddTexture(context, R.drawable.star_ain_small03);
		AddTexture(context, R.drawable.star_ain_small04);
		AddTexture(context, R.drawable.star_ain_small05);
		AddTexture(context, R.drawable.star_ain_small06);
		AddTexture(context, R.drawable.star_ain_small07);
		AddTexture(context, R.drawable.sky_sun_icon);
		AddTexture(context, R.drawable.sky_moon_icon01);
		AddTexture(context, R.drawable.sky_moon_icon02);
		AddTexture(context, R.drawable.sky_moon_icon03);
		AddTexture(context, R.drawable.sky_moon_icon04);
		AddTexture(context, R.drawable.sky_moon_icon05);
		AddTexture(context, R.drawable.sky_moon_icon06);
		AddTexture(context, R.drawable.sky_moon_icon07);
		AddTexture(context, R.drawable.sky_planet_mercury);
		AddTexture(context, R.drawable.sky_planet_venus);
		AddTexture(context, R.drawable.sky_planet_mars);
		AddTexture(context, R.drawable.sky_planet_jupiter);
		AddTexture(context, R.drawable.sky_planet_icon_saturn);
		AddTexture(context, R.drawable.sky_planet_uranus);
		AddTexture(context, R.drawable.sky_planet_neptune);		
		AddTexture(context, R.drawable.sky_position_icon);
		AddTexture(context, R.drawable.milkyway);
		
		//87 consecutive drawable resources, one per constellation
		for (int i = 0; i < GLType.MAX_CONSTELL; i++)
			AddTexture(context, 2130837639 + i);
	}

	/**
	 * Copies every pixel into a direct buffer as 0xRRGGBBAA ints in big-endian order, so bytes
	 * come out R, G, B, A; ARGB 0x80FF0000 becomes bytes FF 00 00 80. y counts down while h - y -
	 * 1 counts up, so rows keep the bitmap's top-to-bottom order.
	 */
	private ByteBuffer extract(Bitmap bmp) {
		ByteBuffer bb = ByteBuffer.allocateDirect(
				bmp.getHeight() * bmp.getWidth() * 4);
		bb.order(ByteOrder.BIG_ENDIAN);

		IntBuffer ib = bb.asIntBuffer();

		for (int y = bmp.getHeight() - 1; y > -1; y--) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				// use 0xRRGGBBAA, as OpenGL expects
				int pix = bmp.getPixel(x, bmp.getHeight() - y - 1);
				int alpha = (pix >> 24) & 0xff;
				int red = (pix >> 16) & 0xff;
				int green = (pix >> 8) & 0xff;
				int blue = pix & 0xff;

				ib.put((red << 24) | (green << 16) | (blue << 8) | (alpha));
			}
		}
		((Buffer) bb).position(0);
		return bb;
	}
	
	/**
	 * Returns null for an ID already cached, which is why the Get methods check the map before
	 * calling it. The bitmap is recycled once its pixels sit in the buffer, which stays in the
	 * cache.
	 */
	private GLTexture AddTexture(Context context, Integer resid) {
		GLTexture texture = null;
		if (_textures.containsKey(resid) == true){
            return null;
        }
		
		texture = new GLTexture();
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resid);
		texture.w = new Integer(bmp.getWidth());
		texture.h = new Integer(bmp.getHeight());
		texture.bb = extract(bmp);
		_textures.put(resid, texture);
		bmp.recycle();
		
		return texture;				
	}
	
	public Integer GetWidth(Context context, Integer resid) {
		if (_textures.containsKey(resid) == true){
            return _textures.get(resid).w;
        }
		else {
			GLTexture texture = AddTexture(context, resid);
			return texture.w;
		}	
	}
	
	public Integer GetHeight(Context context, Integer resid) {
		if (_textures.containsKey(resid) == true){
            return _textures.get(resid).h;
        }
		else {
			GLTexture texture = AddTexture(context, resid);
			return texture.h;
		}	
	}
	
	public ByteBuffer GetBB(Context context, Integer resid) {
		if (_textures.containsKey(resid) == true){
			return _textures.get(resid).bb;
        }
		else {
			GLTexture texture = AddTexture(context, resid);
			return texture.bb;
		}
	}
	
	/**
	 * Cached entry: pixel size and the RGBA buffer built by extract.
	 */
	class GLTexture {
		Integer	w;
		Integer	h;
		ByteBuffer bb;
	}
}
