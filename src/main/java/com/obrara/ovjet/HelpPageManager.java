/*
 * Shows a full-screen sequence of help images inside a caller's ViewGroup and steps through it
 * with Next and Prev buttons. showHelpPage inflates the layout, records the context, parent, page
 * type, listener and start index, and draws the first page. The shared click listener moves the
 * index and calls showCurrentHelpPage, which decodes the image from one of three drawable lists
 * chosen by the page type. On the last page, Next notifies the listener and calls removeHelpPage,
 * which detaches the view and clears the view, context, parent and listener references so
 * showHelpPage can run again. Because there is one shared instance, only one help sequence can be
 * shown at a time.
 */
package com.obrara.ovjet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class HelpPageManager {

	private static final String TAG = HelpPageManager.class.getSimpleName();
	
	/**
	 * The page type picks the drawable list. Any other value makes showCurrentHelpPage set a null
	 * image and isLastPage return false.
	 */
	public static final int HELP_PAGE_OUTDOOR = 1;
	public static final int HELP_PAGE_INDOOR = 2;
	public static final int HELP_PAGE_ALL = 3;
	
	/**
	 * Six pages, with welcome at index 0 and the end image at index 5, which is the last index.
	 */
	private static final int[] OUTDOOR_HELP_PAGE_LIST = new int[] {
		R.drawable.help_welcome,
		R.drawable.help_outdoor_0,
		R.drawable.help_outdoor_1,
		R.drawable.help_outdoor_2,
		R.drawable.help_outdoor_3,
		R.drawable.help_end
	};
	
	/**
	 * Four pages, so the last index is 3.
	 */
	private static final int[] INDOOR_HELP_PAGE_LIST = new int[] {
		R.drawable.help_welcome,
		R.drawable.help_indoor_0,
		R.drawable.help_indoor_1,
		R.drawable.help_end
	};
	
	/**
	 * Eight pages: the outdoor and then the indoor pages, between the shared welcome and end
	 * images, with last index 7.
	 */
	private static final int[] ALL_HELP_PAGE_LIST = new int[] {
		R.drawable.help_welcome,
		R.drawable.help_outdoor_0,
		R.drawable.help_outdoor_1,
		R.drawable.help_outdoor_2,
		R.drawable.help_outdoor_3,
		R.drawable.help_indoor_0,
		R.drawable.help_indoor_1,
		R.drawable.help_end
	};
	
	/**
	 * Created eagerly when the class loads, so every caller shares this one manager and its state.
	 */
	private static HelpPageManager sInstance = new HelpPageManager();
	public static HelpPageManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Called when Next is pressed on the last page, just before the help view is removed.
	 */
	public interface HelpPageListener {
		public void onHelpPageEnd();
	}
	
	/**
	 * mContext and mParent are non-null while a help sequence is up, and showHelpPage refuses to
	 * start while either one is set.
	 */
	private Context mContext = null;
	private ViewGroup mParent = null;
	private ViewGroup mHelpMainLayout = null;
	private ImageView mHelpImageView = null;
	private Button mNextBtn = null;
	private Button mPrevBtn = null;
	
	/**
	 * mCurrentPageIndex indexes the list chosen by this type. mStartPage is the lowest index Prev
	 * can reach, because the Prev button is hidden there.
	 */
	private int mHelpPageType;
	private int mCurrentPageIndex;
	private int mStartPage = 0;
	
	private HelpPageListener mListener;
	
	/**
	 * Returns false and changes nothing while another sequence is shown; otherwise it returns
	 * true. startPage must be a valid index for the chosen list, or decoding throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean showHelpPage(Context context, ViewGroup parent, int helpPageType, HelpPageListener listener, int startPage) {
		boolean result = false;
		if (mContext != null || mParent != null) {
			return result;
		}
		
		mContext = context;
		mParent = parent;
		mHelpPageType = helpPageType;
		mListener = listener;
		
		// Inflated without attaching to the parent, so the parent only supplies layout params and
		// the addView call below attaches the view once.
		mHelpMainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.help_page, parent, false);

		mHelpImageView = (ImageView) mHelpMainLayout.findViewById(R.id.HelpImage);
		mNextBtn = (Button) mHelpMainLayout.findViewById(R.id.NextBtn);
		mNextBtn.setOnClickListener(mButtonListener);
		mPrevBtn = (Button) mHelpMainLayout.findViewById(R.id.PrevBtn);
		mPrevBtn.setOnClickListener(mButtonListener);
		// Hidden at first; showCurrentHelpPage shows it only when the index differs from the start
		// page.
		mPrevBtn.setVisibility(View.INVISIBLE);
		mHelpMainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		
		mStartPage = startPage;
		mCurrentPageIndex = startPage;
		mParent.addView(mHelpMainLayout);
		
		// Draws the start page; if that page is already the last one, Next gets the done image
		// straight away.
		showCurrentHelpPage();
		
		result = true;
		
		return result;
	}

	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mNextBtn == v) {
				// The listener is called before removeHelpPage clears it, so it is still set for
				// this call.
				if (isLastPage()) {
					if (mListener != null) {
						mListener.onHelpPageEnd();
					}
					
					removeHelpPage();
				} else {
					mCurrentPageIndex++;
					showCurrentHelpPage();
				}
			} else if (mPrevBtn == v) {
				// Prev is hidden at the start page, so this button can't move the index below it.
				// Next's background is reset here because showCurrentHelpPage only switches it to
				// the done image and never back.
				mCurrentPageIndex--;
				mNextBtn.setBackgroundResource(R.drawable.help_next);
				showCurrentHelpPage();
			}		
		}
	};
	
	/**
	 * Compares the index with the last index of the active list; for example, outdoor index 5 of
	 * six pages is the last page.
	 */
	private boolean isLastPage() {
		if (mHelpPageType == HELP_PAGE_OUTDOOR) {
			if (OUTDOOR_HELP_PAGE_LIST.length - 1 == mCurrentPageIndex) {
				return true;
			}
		} else if (mHelpPageType == HELP_PAGE_INDOOR) {
			if (INDOOR_HELP_PAGE_LIST.length - 1 == mCurrentPageIndex) {
				return true;
			}
		} else if (mHelpPageType == HELP_PAGE_ALL) {
			if (ALL_HELP_PAGE_LIST.length - 1 == mCurrentPageIndex) {
				return true;
			}
		}
			
		return false;
	}
	
	public boolean isHelpPageExist() {
		return mHelpMainLayout != null;
	}
	
	private void showCurrentHelpPage() {
		if (mHelpMainLayout == null) {
			return;
		}
		
		// The old page's bitmap is recycled before the next one is decoded, so its memory is freed
		// at once. The cast relies on setImageBitmap having placed a BitmapDrawable in the view.
		if (mHelpImageView.getDrawable() != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mHelpImageView.getDrawable();
			bitmapDrawable.getBitmap().recycle();
		}
		
		Bitmap bitmap = null;
		if (mHelpPageType == HELP_PAGE_OUTDOOR) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), OUTDOOR_HELP_PAGE_LIST[mCurrentPageIndex]);
		} else if (mHelpPageType == HELP_PAGE_INDOOR) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), INDOOR_HELP_PAGE_LIST[mCurrentPageIndex]);
		} else if (mHelpPageType == HELP_PAGE_ALL) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), ALL_HELP_PAGE_LIST[mCurrentPageIndex]);
		}
		
		mHelpImageView.setImageBitmap(bitmap);
		
		// The start page, not index 0, decides whether Prev is shown, so a sequence started at
		// index 2 hides Prev at index 2.
		if (mStartPage == mCurrentPageIndex) {
			mPrevBtn.setVisibility(View.INVISIBLE);
		} else {
			mPrevBtn.setVisibility(View.VISIBLE);
		}
		
		if (isLastPage()) {
			mNextBtn.setBackgroundResource(R.drawable.help_done);
		}
	}

	/**
	 * Returns at once when nothing is shown, so repeated calls do nothing.
	 */
	public void removeHelpPage() {
		if (mHelpMainLayout == null) {
			return;
		}

		mContext = null;
		mParent.removeView(mHelpMainLayout);
		mParent = null;
		mListener = null;

		// The bitmap is recycled and then cleared from the view, so the detached view keeps no
		// reference to the recycled bitmap.
		if (mHelpImageView.getDrawable() != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mHelpImageView.getDrawable();
			bitmapDrawable.getBitmap().recycle();
			mHelpImageView.setImageBitmap(null);
		}
		mHelpImageView = null;
		mHelpMainLayout = null;
		mNextBtn = null;
		mPrevBtn = null;
	}
}
