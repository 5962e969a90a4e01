package com.drarenor.mediatree;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One entry of the album browser: a folder or an image file, with its name, modification time
 * and, once loaded, its thumbnail.
 */
public class IconifiedText {
	private File mFile;
	private Bitmap mIcon;

	public IconifiedText(File file) {
		mFile = file;
	}

	public String getText() {
		return mFile.getName();
	}

	public long getTime() {
		return mFile.lastModified();
	}

	public String getPath() {
		return mFile.getAbsolutePath();
	}

	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap icon) {
		mIcon = icon;
	}
}
