/*
 * Takes an image path from EXTRA_FILE, saves two scaled temporary copies of it, and lets the user
 * preview ten filters on it. Tapping a thumbnail in the strip asks FilterManager to filter the
 * larger copy, and mFilterListener shows each result in mResultImageView. The header's right
 * button runs the chosen filter on the original file with mReturn set. The callback then hands the
 * bitmap to SaveFilesTask, which writes it to a temporary file, returns that path as the result
 * data and finishes. onDestroy cancels requests still pending for mFilterListener, recycles the
 * shown bitmap and deletes both temporary files.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.ovjet.R;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.bitmap.BitmapUtils;
import com.obrara.ovjet.widget.FilterImageView;
import com.obrara.ovjet.widget.HeaderView;

import java.io.File;

/**
 * 이미지 필터링 Activity
 */
public class ImageFilterActivity extends BaseActivity
{
	private static final String TAG = ImageFilterActivity.class.getSimpleName();

	/**
	 * Intent extra key whose string value is the path of the source image; without it onCreate
	 * finishes at once.
	 */
	public static final String EXTRA_FILE = "ExtraFile";

	private HeaderView mHeaderView;

	private RelativeLayout mImageViewLayout;
	private ImageView mResultImageView;
	private LinearLayout mScrollView;

	/**
	 * Path of the temporary preview-size copy written by createThumb; every preview filtering
	 * request reads from this file.
	 */
	private String mBigThumb;
	/**
	 * Path of the small temporary copy that each FilterImageView in the strip filters for its
	 * icon.
	 */
	private String mThumb;

	/**
	 * Original file path, read again only when the user confirms, so that the saved result is
	 * filtered at full size.
	 */
	private String mFilepath;

	// 현재 필터 Index
	private int mFilterIndex = 0;

	// 리턴 할건인가
	private boolean mReturn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mFilepath = getIntent().getStringExtra(EXTRA_FILE);

		// A missing path leaves the layout, thumbnails and widgets unbuilt, so releaseImage must
		// tolerate a null mResultImageView.
		if (mFilepath == null)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.image_filter_activity_layout);
			// Must run before initWidgets, which passes mThumb to the strip items and mBigThumb to
			// the first filtering request.
			createThumb();
			initWidgets();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void createThumb()
	{
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap b = BitmapFactory.decodeFile(mFilepath, op);

		// Sizes are density-scaled pixels: at a density of 2.0 the preview copy gets 640 and the
		// icon copy gets (int)(66.7 × 2.0) = 133.
		Bitmap b1 = BitmapUtils.resizeBitmap(b, (int) (320 * getResources().getDisplayMetrics().density), (int) (320 * getResources().getDisplayMetrics().density));
		Bitmap b2 = BitmapUtils.resizeBitmap(b, (int) (66.7f * getResources().getDisplayMetrics().density), (int) (66.7f * getResources().getDisplayMetrics().density));

		mBigThumb = BitmapUtils.saveImageTmpFile(getApplicationContext(), b1);
		mThumb = BitmapUtils.saveImageTmpFile(getApplicationContext(), b2);

		// Only the saved file paths are kept, so both scaled bitmaps are recycled right after
		// being written.
		b1.recycle();
		b2.recycle();
		System.gc();
	}

	private void initWidgets()
	{
		mImageViewLayout = (RelativeLayout) findViewById(R.id.ImageView_Layout);

		DisplayMetrics met = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(met);
		// The preview area's height is set to the display width in pixels, for example 1080 on a
		// 1080-pixel-wide screen.
		int imageSize = met.widthPixels;

		ViewGroup.LayoutParams params = mImageViewLayout.getLayoutParams();
		params.height = imageSize;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mImageViewLayout.setLayoutParams(params);

		mResultImageView = (ImageView) findViewById(R.id.ImageView);
		mScrollView = (LinearLayout) findViewById(R.id.ScrollView);

		mHeaderView = (HeaderView) findViewById(R.id.Header);
		mHeaderView.setRightBtnImage(R.drawable.d_btn_camera_edit_complete);
		mHeaderView.setOnButtonListener(mHeaderListener);
		mHeaderView.hideBottomLine();
		mHeaderView.setTitleTextColor(getResources().getColor(R.color.camera_title_color));

		int length = (int) (66.7f * getResources().getDisplayMetrics().density);
		int padding = (int) (3f * getResources().getDisplayMetrics().density);

		// Filter 0 is requested before the strip is built, which matches item 0 being marked
		// selected below; showIndicator then waits for its callback.
		reqImageFiltering(0);

		LayoutInflater inflater = LayoutInflater.from(this);

		// Calls getFilter with indices 0 to 9, so FilterManager must supply at least ten filters.
		for (int i = 0; i < 10; ++i)
		{
			Filter filter = FilterManager.getInstance().getFilter(i);

			View vContent = inflater.inflate(R.layout.filtered_image_item_layout, mScrollView, false);
			((FilterImageView) vContent.findViewById(R.id.ImageView)).setImageWithFilter(mThumb, i);
			((TextView) vContent.findViewById(R.id.FilterName)).setText(filter.mTitle);
			// The tag holds the filter index, which mIconClickListener reads back as the position
			// to request.
			vContent.setTag(i);
			vContent.setOnClickListener(mIconClickListener);
			if (i == 0)
			{
				vContent.setSelected(true);
			}
			mScrollView.addView(vContent);
		}

		showIndicator();
	}

	// 필터 적용
	private void reqImageFiltering(int position)
	{
		FilterManager.FilterInfo filter = new FilterManager.FilterInfo();
		filter.mSrcPath = mBigThumb;
		filter.mListener = mFilterListener;
		filter.mFilter = FilterManager.getInstance().getFilter(position);

		FilterManager.getInstance().reqFiltering(filter);
		// Recording the index lets the header's confirm button reapply the same filter to the
		// original file.
		mFilterIndex = position;
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling before the temporary files are deleted stops filtering registered with this
		// listener from being left pending on files that are about to be removed.
		FilterManager.getInstance().cancelFiltering(mFilterListener);

		releaseImage();

		if (mBigThumb != null)
		{
			try
			{
				File file = new File(mBigThumb);
				file.delete();
			}
			catch (Exception e)
			{
				// A failed delete is only logged; the activity still finishes its teardown.
				e.printStackTrace();
			}
		}

		if (mThumb != null)
		{
			try
			{
				File file = new File(mThumb);
				file.delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private void releaseImage()
	{
		// 위젯 초기화 전에 종료된 경우
		if (mResultImageView == null)
		{
			return;
		}

		Drawable d = mResultImageView.getDrawable();

		if (d != null && d instanceof BitmapDrawable)
		{
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// The view lets go of the bitmap before it is recycled, so it never draws a recycled
			// bitmap.
			mResultImageView.setImageBitmap(null);
			if (b != null)
			{
				b.recycle();

				System.gc();
			}
		}
	}

	private void setImage(Bitmap b)
	{
		// The previously shown filtered bitmap is recycled before the new one replaces it.
		releaseImage();

		mResultImageView.setImageBitmap(b);

		int w = b.getHeight();
	}

	private View.OnClickListener mIconClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Taps on the item that is already selected do nothing, so the same filter is not
			// requested again.
			if (v.isSelected() == false)
			{
				int childCount = mScrollView.getChildCount();

				// Every item is deselected before the tapped one is selected, which keeps exactly
				// one item selected.
				for (int i = 0; i < childCount; ++i)
				{
					View ve = mScrollView.getChildAt(i);
					ve.setSelected(false);
				}

				int position = (Integer) v.getTag();
				v.setSelected(true);
				showIndicator();
				reqImageFiltering(position);
			}
		};
	};

	private FilterManager.FilterManagerListener mFilterListener = new FilterManager.FilterManagerListener()
	{
		@Override
		public void onImageFilteringComplete(int result, FilterManager.FilterInfo data)
		{
			// Results that arrive after finish has been called are ignored.
			if (isFinishing() == false)
			{
				// A result of 1 means success; any other value is handled as a failure below.
				if (result == 1)
				{
					hideIndicator();
					// Set only by the header's confirm button, so here the result comes from the
					// original file and is saved rather than shown.
					if (mReturn)
					{
						new SaveFilesTask().execute(data);
					}
					else
					{
						setImage(data.mResult);
						// The ImageView now owns the bitmap and recycles it later through
						// releaseImage, so it is detached from the request data.
						data.mResult = null;
					}
				}
				else
				{
					// Clearing the flag means a later preview result is shown instead of saved.
					mReturn = false;
					ToastManager.getInstance().show(R.string.image_filter_fail, Toast.LENGTH_SHORT);
					hideIndicator();
				}
			}
		}
	};

	/**
	 * 이미지 처리
	 */
	private class SaveFilesTask extends AsyncTask<FilterManager.FilterInfo, Integer, String>
	{
		/**
		 * Kept so that onPostExecute can recycle the filtered bitmap after it has been written.
		 */
		FilterManager.FilterInfo data;

		@Override
		protected String doInBackground(FilterManager.FilterInfo... params)
		{
			data = params[0];
			String path = BitmapUtils.saveImageTmpFile(getApplicationContext(), params[0].mResult);

			return path;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Intent data2 = new Intent();
			// RESULT_OK is returned even when saving gave no path; in that case the Intent simply
			// carries no data Uri.
			if (result != null && result.length() > 0)
			{
				Uri uri = Uri.parse(result);
				data2.setData(uri);
			}
			setResult(RESULT_OK, data2);

			if (data != null && data.mResult != null)
			{
				data.mResult.recycle();
				data.mResult = null;
			}
			System.gc();

			finish();
		}

	}

	private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener()
	{
		@Override
		public void onLeftButtonClick(HeaderView hView)
		{
		}

		@Override
		public void onRightButtonClick(HeaderView hView)
		{
			FilterManager.FilterInfo filter = new FilterManager.FilterInfo();
			// Uses the full-size original instead of mBigThumb, with the filter index last chosen
			// in the strip.
			filter.mSrcPath = mFilepath;
			filter.mListener = mFilterListener;
			filter.mFilter = FilterManager.getInstance().getFilter(mFilterIndex);

			FilterManager.getInstance().reqFiltering(filter);

			mReturn = true;
			showIndicator();
		}
	};
}
