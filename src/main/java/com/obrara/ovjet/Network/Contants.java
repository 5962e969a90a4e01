/*
 * Column names for the image cache table; _ID comes from BaseColumns.
 */
package com.obrara.ovjet.Network;

import android.provider.BaseColumns;

public interface Contants extends BaseColumns {
	String TABLE_NAME = "ImageCache";
	String TITLE = "title";
	String IMGURL = "imageURL";
	String LOCALPATH = "localPath";
	String TIME = "time";
}
