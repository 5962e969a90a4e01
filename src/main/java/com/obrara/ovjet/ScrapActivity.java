/*
 * Lists and manages saved scraps, each kept in a private "scrap" directory as a serialized
 * ScrapData plus an optional JPEG sharing one base name. saveCurrentScrap writes the static
 * mScrapData and mScrapImage under a zero-padded millisecond name, so sorting names as text also
 * sorts them by time. listScraps finds scraps through their .dat files and returns them oldest
 * first. refresh reverses that list into mFiles, newest first, and the adapter and both click
 * listeners index mFiles by list position.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Data.ScrapData;
import com.obrara.ovjet.log.SmartLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * My scraps: the list of saved snapshots of the preview screen. A tap opens one in
 * ScrapPreviewActivity, a long tap deletes it. The statics keep the scrap being made
 * (PreviewMainActivity fills mScrapData and mScrapImage, ScrapSaveActivity saves them) and store
 * each scrap as two files in the app's "scrap" folder: NAME.dat (the ScrapData) and NAME.jpg.
 */
public class ScrapActivity extends Activity {

	private static final String TAG = ScrapActivity.class.getSimpleName();
	private static final String DATA_EXT = ".dat";
	private static final String IMAGE_EXT = ".jpg";

	public static ScrapData mScrapData = null;
	public static byte[] mScrapImage = null;

	private ListView mList;
	private TextView mEmptyMsg;
	private String[] mFiles = new String[0];

	private static File getScrapDir(Context context) {
		return context.getDir("scrap", Context.MODE_PRIVATE);
	}

	/** The saved scraps' names, oldest first. */
	private static String[] listScraps(Context context) {
		// Compacts the array in place: each name ending in .dat is written back to the front as
		// its base name, and count tracks how many were kept. For example,
		// ["0000000000000001234.dat", "0000000000000001234.jpg"] gives count 1. A .jpg without a
		// matching .dat is never listed.
		String[] names = getScrapDir(context).list();
		int count = 0;
		for (String name : names) {
			if (name.endsWith(DATA_EXT)) names[count++] = name.substring(0, name.length() - DATA_EXT.length());
		}
		// Trims to the kept names. Every name has the same 19-digit width, so this text sort is
		// also chronological.
		String[] scraps = Arrays.copyOf(names, count);
		Arrays.sort(scraps);
		return scraps;
	}

	public static int getScrapCount(Context context) {
		return listScraps(context).length;
	}

	/**
	 * Index 0 is the oldest scrap because listScraps sorts ascending. Nothing happens when there
	 * are no scraps.
	 */
	public static void removeFirstScrap(Context context) {
		String[] scraps = listScraps(context);
		if (scraps.length > 0) deleteScrap(context, scraps[0]);
	}

	private static void deleteScrap(Context context, String name) {
		// Deletes both files. A scrap saved without an image simply has no .jpg to remove.
		new File(getScrapDir(context), name + DATA_EXT).delete();
		new File(getScrapDir(context), name + IMAGE_EXT).delete();
	}

	/** Saves mScrapData and mScrapImage under a name made from the scrap's time. */
	public static boolean saveCurrentScrap(Context context) {
		if (mScrapData == null) return false;
		if (mScrapData.date == null) mScrapData.date = new Date();
		// the scrap screens show the date as this text
		mScrapData.dateString = DateFormat.getDateTimeInstance().format(mScrapData.date);
		// Pads the millisecond time to 19 digits, e.g. 1234 becomes "0000000000000001234", so
		// names compare correctly as text. A second scrap with the same millisecond overwrites the
		// first.
		String name = String.format("%019d", mScrapData.date.getTime());
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getScrapDir(context), name + DATA_EXT)));
			try {
				out.writeObject(mScrapData);
			} finally {
				out.close();
			}
			// The image is optional, so a scrap can exist as a .dat alone.
			if (mScrapImage != null) {
				FileOutputStream image = new FileOutputStream(new File(getScrapDir(context), name + IMAGE_EXT));
				try {
					image.write(mScrapImage);
				} finally {
					image.close();
				}
			}
			return true;
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, "saveCurrentScrap: " + e);
			// Removes any partly written files. Otherwise a leftover .dat would be listed as a
			// scrap that cannot be read.
			deleteScrap(context, name);
			return false;
		}
	}

	/**
	 * Returns null when the file is missing or cannot be deserialized. The list rows then show
	 * empty title and date.
	 */
	public static ScrapData loadScrap(Context context, String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getScrapDir(context), file + DATA_EXT)));
			try {
				return (ScrapData) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, "loadScrap: " + e);
			return null;
		}
	}

	public static Bitmap loadScrapImage(Context context, String file) {
		// BitmapFactory returns null when the .jpg is missing or undecodable, which leaves the
		// row's image empty.
		return BitmapFactory.decodeFile(new File(getScrapDir(context), file + IMAGE_EXT).getPath());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrap_view_layout);
		mEmptyMsg = (TextView) findViewById(R.id.ScrapMsg);
		mList = (ListView) findViewById(R.id.scrapList);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), ScrapPreviewActivity.class);
				// Passes the base name without extension, which ScrapPreviewActivity is expected
				// to resolve through the same directory.
				i.putExtra("ScrapFile", mFiles[position]);
				startActivity(i);
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteScrap(ScrapActivity.this, mFiles[position]);
				Toast.makeText(ScrapActivity.this, R.string.scrap_deleted, Toast.LENGTH_SHORT).show();
				// Re-reads the directory so mFiles and the positions match the files left on disk.
				refresh();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds on every resume, so scraps saved or deleted on other screens appear here.
		refresh();
	}

	private void refresh() {
		String[] files = listScraps(this);
		// newest first
		mFiles = new String[files.length];
		// Reverses the sorted order, e.g. [a, b, c] becomes [c, b, a], so the newest scrap is at
		// position 0.
		for (int i = 0; i < files.length; i++) mFiles[i] = files[files.length - 1 - i];
		mEmptyMsg.setVisibility(mFiles.length == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private final BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return mFiles.length;
		}

		public Object getItem(int position) {
			return mFiles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: LayoutInflater.from(ScrapActivity.this).inflate(R.layout.scrap_list_item, parent, false);
			// Reads both files from disk each time a row is bound. Recycled rows are fully
			// overwritten, so they keep no stale content.
			ScrapData data = loadScrap(ScrapActivity.this, mFiles[position]);
			((ImageView) row.findViewById(R.id.scrapImage)).setImageBitmap(loadScrapImage(ScrapActivity.this, mFiles[position]));
			((TextView) row.findViewById(R.id.ScrapTitle)).setText(data == null ? "" : data.title);
			((TextView) row.findViewById(R.id.ScrapDate)).setText(data == null ? "" : data.dateString);
			return row;
		}
	};
}
