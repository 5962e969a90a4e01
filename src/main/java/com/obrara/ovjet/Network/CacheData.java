/*
 * Stores rows that map a title to an image URL and a local file path in a SQLite table, so callers
 * can check whether a title is cached and find its file. onCreate builds the table the first time
 * the database is opened, and onUpgrade drops and rebuilds it, which discards every cached row.
 * Add, Remove, Having and GetPath are synchronized on this helper instance. GetCache returns an
 * open cursor over all rows, sorted by title in descending order, and the caller must close it.
 */
package com.obrara.ovjet.Network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrara.ovjet.log.SmartLog;

public class CacheData extends SQLiteOpenHelper {

	private static final String TAG = "CacheData";
	private static final String DATABASE_NAME = "imageCache.db";
	private static final int DATABASE_VERSION = 1;

	public CacheData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ImageCache (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title TEXT NOT NULL,"
				+ "imageURL TEXT NOT NULL,"
				+ "localPath TEXT NOT NULL);");
		SmartLog.getInstance().d(TAG, "Create database:" + DATABASE_NAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS ImageCache");
		SmartLog.getInstance().d(TAG, "Delete old file:" + DATABASE_NAME);
		onCreate(db);
	}

	public synchronized void Add(String title, String imgUrl, String path) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues val = new ContentValues();
		val.put("title", title);
		val.put("imageURL", imgUrl);
		val.put("localPath", path);
		// A null argument breaks a NOT NULL column, so an exception is thrown. No unique
		// constraint exists, so adding a title twice stores two rows.
		db.insertOrThrow("ImageCache", null, val);
	}

	public synchronized void Remove(String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null title into the text "null". Every row with a matching title
		// is deleted, and nCount is the number of rows removed.
		int nCount = db.delete("ImageCache", "(TITLE=?)", new String[] { String.valueOf(title) });
		SmartLog.getInstance().d(TAG, "Deleted from db:" + title + "(" + nCount + ")");
	}

	public Cursor GetCache() {
		String[] FROM = { Contants._ID, Contants.TITLE, Contants.IMGURL, Contants.LOCALPATH };
		String ORDER_BY = Contants.TITLE + " DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		// The columns come back as _id, title, imageURL, localPath.
		Cursor cur = db.query("ImageCache", FROM, null, null, null, null, ORDER_BY);
		return cur;
	}

	public synchronized boolean Having(String title) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from ImageCache where(TITLE=?)", new String[] { String.valueOf(title) });
		try {
			if (cur.getCount() > 0)
				return true;
			else
				return false;
		} finally {
			cur.close();
		}
	}

	public synchronized String GetPath(String title) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("select * from ImageCache where(TITLE=?)", new String[] { String.valueOf(title) });
		try {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				// Index 3 is localPath, because select * returns the columns in the order the
				// table declares them. If a title has duplicate rows, the first row returned wins.
				return cur.getString(3);
			}
			else
				return null;
		} finally {
			cur.close();
		}
	}

}
