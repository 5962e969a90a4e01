/*
 * Lets the user walk the folders under external storage and pick an image. onCreate wires the grid
 * to mItems through ItemAdapter and lists the storage root. Every move (a tapped folder, Back, a
 * menu toggle) goes through browse, which rebuilds mItems with folders first, then images, and
 * notifies the adapter. Tapping an image starts DetailView with the image paths of the current
 * folder. The static sInstance lets DetailView's static call to returnPickedImage reach this live
 * screen and end it with a result.
 */
package com.drarenor.mediatree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ovjet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Album browser started with action android.intent.action.MEDIA_PICK_SEARCH: it walks the
 * folders of external storage, shows folders first and then image files, and opens DetailView
 * on an image. DetailView's select button hands the picked path back through
 * returnPickedImage, which ends this screen with RESULT_OK and data Uri.parse(path).
 */
public class TreeView extends Activity {

	/**
	 * Menu item ids; onPrepareOptionsMenu and onOptionsItemSelected look the items up by these.
	 */
	private static final int MENU_SORT = 1;
	private static final int MENU_VIEW = 2;

	/** The browser on screen, so that DetailView can return the picked image through it. */
	private static TreeView sInstance;

	/**
	 * mRoot is where Back stops climbing; mCurrent is the folder on screen, which the menu toggles
	 * list again.
	 */
	private File mRoot;
	private File mCurrent;
	private TextView mPathView;
	private GridView mGrid;
	/**
	 * Shared by the adapter, the click listener and open. Only browse replaces its contents, so a
	 * grid position maps straight to an index here.
	 */
	private final ArrayList<IconifiedText> mItems = new ArrayList<IconifiedText>();
	private final ItemAdapter mAdapter = new ItemAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so that returnPickedImage can reach this screen; the last browser
		// created takes the slot.
		sInstance = this;
		setContentView(R.layout.mediatree_tree);
		mPathView = (TextView) findViewById(R.id.mediatree_path);
		mGrid = (GridView) findViewById(R.id.mediatree_grid);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mItems.get(position));
			}
		});
		// These Common setup calls run before browse, which reads the modes through the
		// no-argument getters.
		Common.initAvailableMimeType();
		Common.getSortMode(this);
		Common.getViewMode(this);
		mRoot = Environment.getExternalStorageDirectory();
		browse(mRoot);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.setTop(true);
	}

	@Override
	protected void onPause() {
		Common.setTop(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the slot only if it still points here, so a newer browser created before this one
		// is destroyed keeps its registration.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * Called by DetailView when an image is selected: the live browser returns the intent as its
	 * result and closes.
	 */
	public static void returnPickedImage(Intent intent) {
		TreeView browser = sInstance;
		// With no live browser the picked intent is dropped.
		if (browser != null) {
			browser.setResult(RESULT_OK, intent);
			browser.finish();
		}
	}

	/** Back goes up one folder until the root, then leaves without a result. */
	@Override
	public void onBackPressed() {
		// getParentFile is null at the top of the file system, which also ends the climb if the
		// root was never reached.
		if (mCurrent != null && !mCurrent.equals(mRoot) && mCurrent.getParentFile() != null) {
			browse(mCurrent.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Titles are left empty here and filled in by onPrepareOptionsMenu each time the menu
		// opens.
		menu.add(0, MENU_SORT, 0, "");
		menu.add(0, MENU_VIEW, 0, "");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each title names the mode its item switches to: under name sort the item offers sort by
		// time, and in grid view it offers list view.
		menu.findItem(MENU_SORT).setTitle(Common.getSortMode() == Common.NAMESORT
				? R.string.mediatree_sort_time : R.string.mediatree_sort_name);
		menu.findItem(MENU_VIEW).setTitle(Common.getViewMode() == Common.VIEW_MODE_GRID
				? R.string.mediatree_view_list : R.string.mediatree_view_grid);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SORT) {
			Common.setSortMode(this, Common.getSortMode() == Common.NAMESORT ? Common.TIMESORT : Common.NAMESORT);
		} else if (item.getItemId() == MENU_VIEW) {
			Common.setViewMode(this, Common.getViewMode() == Common.VIEW_MODE_GRID ? Common.VIEW_MODE_LIST : Common.VIEW_MODE_GRID);
		} else {
			return super.onOptionsItemSelected(item);
		}
		// Listing the current folder again applies the new order or column count at once.
		browse(mCurrent);
		return true;
	}

	private void open(IconifiedText item) {
		if (item.isDirectory()) {
			browse(new File(item.getPath()));
			return;
		}
		// The image paths in the order shown, with folders left out, so DetailView can page
		// through this folder's images.
		ArrayList<String> images = new ArrayList<String>();
		for (IconifiedText it : mItems) {
			if (!it.isDirectory()) {
				images.add(it.getPath());
			}
		}
		Intent detail = new Intent(this, DetailView.class);
		detail.setAction("android.intent.action.MEDIA_PICK_DETAIL");
		detail.putExtra("DetailTo", item.getPath());
		// Index counts images only: with three folders first, the image at grid position 4 gets
		// Index 1.
		detail.putExtra("Index", images.indexOf(item.getPath()));
		detail.putExtra("Lists", images.toArray(new String[images.size()]));
		startActivity(detail);
	}

	/** Lists dir: its folders, then its image files, each group in the saved sort order. */
	private void browse(File dir) {
		mCurrent = dir;
		mPathView.setText(dir.getAbsolutePath());
		// List mode is a grid with one column.
		mGrid.setNumColumns(Common.getViewMode() == Common.VIEW_MODE_GRID ? GridView.AUTO_FIT : 1);
		ArrayList<IconifiedText> dirs = new ArrayList<IconifiedText>();
		ArrayList<IconifiedText> images = new ArrayList<IconifiedText>();
		// listFiles gives null when the folder cannot be read; the listing is then empty instead
		// of failing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Hidden entries are never listed, and files that are not images are dropped
				// below.
				if (f.isHidden()) {
					continue;
				}
				if (f.isDirectory()) {
					dirs.add(new IconifiedText(f));
				} else if (Common.isImageFile(f.getName())) {
					images.add(new IconifiedText(f));
				}
			}
		}
		// Folders and images are sorted apart, so folders stay ahead whichever order is chosen.
		Collections.sort(dirs, Common.getSortMode() == Common.TIMESORT ? Common.TimeSort : Common.NameSort);
		Collections.sort(images, Common.getSortMode() == Common.TIMESORT ? Common.TimeSort : Common.NameSort);
		// New entries replace the old ones, so thumbnails loaded for a folder are loaded again on
		// the next visit.
		mItems.clear();
		mItems.addAll(dirs);
		mItems.addAll(images);
		mAdapter.notifyDataSetChanged();
	}

	private class ItemAdapter extends BaseAdapter {
		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every part of the row is set below, whatever the old row
			// showed.
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.mediatree_item, parent, false);
			IconifiedText item = mItems.get(position);
			ImageView icon = (ImageView) v.findViewById(R.id.mediatree_icon);
			if (item.isDirectory()) {
				icon.setImageResource(R.drawable.mediatree_folder);
			} else {
				// Thumbnails load lazily on first display, from the cache first and then from the
				// file. They stay on the item, so scrolling back reuses them. If both loads give
				// null, the next display tries again.
				if (item.getIcon() == null) {
					Bitmap thumb = Common.loadThumbnailFromCache(TreeView.this, item.getPath());
					item.setIcon(thumb != null ? thumb : Common.getThumbnailByFilePath(TreeView.this, item.getPath()));
				}
				icon.setImageBitmap(item.getIcon());
			}
			((TextView) v.findViewById(R.id.mediatree_name)).setText(item.getText());
			return v;
		}
	}
}
