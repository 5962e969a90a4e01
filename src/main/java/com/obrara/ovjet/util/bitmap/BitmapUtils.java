package com.obrara.ovjet.util.bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.obrara.ovjet.log.SmartLog;

/**
 * The new generation's bitmap helpers. Downloading (DownloadBitmap) and plain loading are the old
 * generation's Network.BitmapUtils, inherited here.
 */
public class BitmapUtils extends com.obrara.ovjet.Network.BitmapUtils {
	private static final String TAG = "BitmapUtils";

	/**
	 * Decodes the file subsampled to no less than width x height; with fit, the result is then
	 * scaled down to fit within width x height, keeping its proportions. Null if it can't be read.
	 */
	public static Bitmap decodingImage(String path, int width, int height, boolean fit) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (fit && bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			Bitmap scaled = resizeBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)));
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	public static Bitmap rotateBitmap(Bitmap src, int degrees, boolean filter) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, filter);
	}

	/** Mirrors the image top to bottom. */
	public static Bitmap flipVerticalBitmap(Bitmap src) {
		Matrix m = new Matrix();
		m.postScale(1, -1);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
	}

	/** The centre width x height of the image, scaled first so that it covers that size. */
	public static Bitmap cropBitmap(Bitmap src, int width, int height) {
		if (src == null) {
			return null;
		}
		float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
		int w = Math.min(src.getWidth(), Math.round(width / scale));
		int h = Math.min(src.getHeight(), Math.round(height / scale));
		int x = (src.getWidth() - w) / 2, y = (src.getHeight() - h) / 2;
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, new Rect(x, y, x + w, y + h), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** The image scaled to the mask drawable's size and kept only where the mask is opaque. */
	public static Bitmap createMaskImage(Context ctx, int maskRes, Bitmap src) {
		Bitmap mask = BitmapFactory.decodeResource(ctx.getResources(), maskRes);
		Bitmap out = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
		mask.recycle();
		return out;
	}

	/** A camera preview frame (NV21, the preview's default format) as an RGB bitmap. */
	public static Bitmap renderToBitmap(byte[] data, int width, int height) {
		int[] rgb = new int[width * height];
		for (int j = 0; j < height; j++) {
			int uv = width * height + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = Math.max(0, (0xff & data[j * width + i]) - 16);
				int v = (0xff & data[uv + (i & ~1)]) - 128;
				int u = (0xff & data[uv + (i & ~1) + 1]) - 128;
				int y1192 = 1192 * y;
				int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
				int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
				int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
				rgb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Writes the image as a JPEG in the app's cache folder; returns its path, or null. */
	public static String saveImageTmpFile(Context ctx, Bitmap bitmap) {
		try {
			File file = File.createTempFile("img", ".jpg", ctx.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return null;
		}
	}
}
