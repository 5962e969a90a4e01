/*
 * Makes a ListView that, after its first layout, adds a ListNaviView overlay to its parent and
 * drives it from scroll events. A touch scroll shows the overlay. Going idle, or a list that fits
 * entirely on screen, starts its delayed hide. The up button jumps to the first row, and the down
 * button jumps to mTotalItemCount, the count last reported by onScroll. The parent must be a
 * ViewGroup. showNaviView and hideNaviView need the overlay, which exists only after the first
 * layout.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrara.ovjet.log.SmartLog;

public class NaviListView extends ListView{
	public static String TAG = NaviListView.class.getSimpleName();
	
	ListNaviView mNaviView;
	Context mContext;
	boolean mIsAddNaviView = false;
	public int mTotalItemCount;
	
	AbsListView.OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
				SmartLog.getInstance().w("TAG","NAVI LIST SCROLL_STATE_IDLE0" );
				mNaviView.hideNaviView();
				return;
			}
			
			// 1 is SCROLL_STATE_TOUCH_SCROLL. A fling, state 2, leaves the overlay as it is.
			if (1 == scrollState) {
				SmartLog.getInstance().w("TAG","NAVI LIST SCROLL_STATE_TOUCH_SCROLL1" );
				mNaviView.showNaviView();
			}
		}
		
		

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mTotalItemCount = totalItemCount;
			// Every row is already visible (for example, 5 of 5), so the buttons are not needed.
			if (visibleItemCount == totalItemCount) {
				mNaviView.hideNaviView();
			}

		}
	};
	
	public NaviListView(Context context) {
		super(context);
		initView(context);
	}

	public NaviListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public NaviListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {

		mContext = context;
		setFadingEdgeLength(0);
	}
	
	// 나중에 parent가 배치되고 난 후 추가한다.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag is set inside setNaviView, so the overlay is added only once even though layout
		// runs many times.
		if (!mIsAddNaviView) {
			setNaviView();
		}
	}
	
	public void setNaviView() {
		mIsAddNaviView = true;
		mNaviView = new ListNaviView(mContext);
		mNaviView.setBtnListener(mNaviListener);
		// The bottom padding is 60dp in pixels. At density 2.0 this is 120px.
		mNaviView.setPadding(0, 0, 0, (int)(60 * getResources().getDisplayMetrics().density));
		((ViewGroup)getParent()).addView(mNaviView);

		setOnScrollListener(mOnScrollListener);
		// The overlay starts hidden until the first touch scroll.
		mNaviView.setVisibility(View.GONE);
	}
	
	public void showNaviView() {
		mNaviView.showNaviView();
	}
	
	public void hideNaviView() {
		mNaviView.hideNaviView();
	}
	
	private ListNaviView.NaviViewListener mNaviListener = new ListNaviView.NaviViewListener() {

		@Override
		public void onClickUpBtn() {
			setSelectionFromTop(0, 0);
		}

		@Override
		public void onClickDownBtn() {
			// mTotalItemCount is 0 until the first onScroll call.
			setSelectionFromTop(mTotalItemCount, 0);
		}
		
	};

	
}
