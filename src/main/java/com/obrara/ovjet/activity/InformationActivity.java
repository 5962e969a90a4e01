/*
 * Shows a six-page usage guide in a ViewPager. InformationAdapter keeps two matching arrays of
 * title strings and page layouts, and both are indexed by page position. When a page is selected,
 * mPageListener updates the dot indicator, the header title and the visibility of the previous and
 * next buttons. mBtnClickListener moves one page back or forward. The literal 5 used in the
 * listeners is the last page index for these six entries.
 */
package com.obrara.ovjet.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.PageDotView;

/**
 * 옵젯 사용법 설명 Activity
 */
public class InformationActivity extends BaseActivity
{
	private InformationAdapter mAdapter;
	private ViewPager mPageView;
	private PageDotView mPageDotView;

	private HeaderView mHeaderView;

	private View mLeftBtn;
	private View mRightBtn;

	// Page Change Listener
	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int item)
		{
			mPageDotView.setCurrentPage(item);
			// getTitleId returns the title resource for the page; -1 is its value for positions
			// outside the arrays.
			mHeaderView.setTitleText(mAdapter.getTitleId(item, -1));

			// The listener is attached in initWidgets before the buttons are looked up, so this
			// check covers any call made before then.
			if (mLeftBtn != null && mRightBtn != null)
			{
				// The first page hides only the back button and the last page (index 5) hides only
				// the forward button; the pages in between show both.
				if (item == 0)
				{
					mLeftBtn.setVisibility(View.GONE);
					mRightBtn.setVisibility(View.VISIBLE);
				}
				else if (item == 5)
				{
					mLeftBtn.setVisibility(View.VISIBLE);
					mRightBtn.setVisibility(View.GONE);
				}
				else
				{
					mLeftBtn.setVisibility(View.VISIBLE);
					mRightBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initWidgets();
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

	private void initWidgets()
	{

		// The layout is set here rather than in onCreate, and it must come before any findViewById
		// call below.
		setContentView(R.layout.information_activity_layout);

		mPageView = (ViewPager) findViewById(R.id.PageView);
		mPageDotView = (PageDotView) findViewById(R.id.DotView);
		mHeaderView = (HeaderView) findViewById(R.id.Header);

		mAdapter = new InformationAdapter();

		mPageView.setAdapter(mAdapter);
		mPageView.setOnPageChangeListener(mPageListener);
		mPageView.setCurrentItem(0);

		// The dot count comes from the adapter, so it matches the six titles.
		mPageDotView.setPageCount(mAdapter.getCount());
		mPageDotView.setCurrentPage(0);

		mHeaderView.setTitleText(mAdapter.getTitleId(0, -1));

		mLeftBtn = findViewById(R.id.LeftBtn);
		mRightBtn = findViewById(R.id.RightBtn);

		mLeftBtn.setOnClickListener(mBtnClickListener);
		mRightBtn.setOnClickListener(mBtnClickListener);

		// Paging starts at item 0, so the back button starts hidden, as onPageSelected would hide
		// it.
		mLeftBtn.setVisibility(View.GONE);
	}

	private View.OnClickListener mBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.LeftBtn)
			{
				if (mPageView != null)
				{
					int lastItem = mPageView.getCurrentItem();
					// The bounds 0 and 5 keep the buttons inside the six pages; the true argument
					// scrolls smoothly.
					if (lastItem > 0)
					{
						mPageView.setCurrentItem(lastItem - 1, true);
					}
				}
			}
			else if (v.getId() == R.id.RightBtn)
			{
				if (mPageView != null)
				{
					int lastItem = mPageView.getCurrentItem();
					if (lastItem < 5)
					{
						mPageView.setCurrentItem(lastItem + 1, true);
					}
				}
			}
		};
	};

	private class InformationAdapter extends PagerAdapter
	{
		/**
		 * Entry i in this array and entry i in mLayoutList describe the same page, so both arrays
		 * must keep the same order and length.
		 */
		private final Integer[] mTitleList =
		{ R.string.info_feed_title, R.string.info_search_title, R.string.info_me_title, R.string.info_post_title, R.string.info_follow_title, R.string.info_friend_title };

		private final Integer[] mLayoutList =
		{ R.layout.information_feed_layout, R.layout.information_search_layout, R.layout.information_me_layout, R.layout.information_post_layout, R.layout.information_follow_layout,
				R.layout.information_friend_layout };

		private LayoutInflater mInflater = LayoutInflater.from(InformationActivity.this);

		public InformationAdapter()
		{

		}

		public Integer getTitleId(int position, int defVal)
		{
			// Positions outside 0..5 return defVal instead of throwing.
			if (position >= 0 && position < mTitleList.length)
			{
				return mTitleList[position];
			}

			return defVal;
		}

		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(View arg0)
		{

		}

		@Override
		public int getCount()
		{
			return mTitleList.length;
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			View ret = null;

			if (position >= 0 && position < mLayoutList.length)
			{
				// The view is inflated without attaching and then added by hand; it is returned as
				// the page key, and isViewFromObject matches it by identity.
				ret = mInflater.inflate(mLayoutList[position], (ViewPager) container, false);
				((ViewPager) container).addView(ret, 0);
			}

			return ret;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == (View) arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}

		@Override
		public Parcelable saveState()
		{
			// Returns null, so no pager state is saved and restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{

		}

	}
}
