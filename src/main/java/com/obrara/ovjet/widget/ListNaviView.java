/*
 * Shows a floating pair of up/down buttons that pass taps to a NaviViewListener and hide
 * themselves after a delay. showNaviView makes the view visible and cancels any hide that is
 * pending, whether it is still a timer task or already a queued message. hideNaviView schedules a
 * HideTimerTask on a shared Timer. The task fires 2000 ms later on the timer thread and posts the
 * SHOW message, and the Handler then sets the view GONE. Detaching cancels the Timer, and
 * reattaching starts a fresh hide countdown if a task was still stored.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrara.ovjet.R;

import java.util.Timer;
import java.util.TimerTask;

public class ListNaviView extends RelativeLayout {
	public interface NaviViewListener {
		public void onClickUpBtn();
		public void onClickDownBtn();
	}
	
	private NaviViewListener mNaviBtnListener;
	private Timer mTimer;
	private HideTimerTask mTimeTask;
	private static final int SHOW = 1;
	private OnClickListener mBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (R.id.NaviUpBtn == viewId ) {
				if (mNaviBtnListener != null) {
					mNaviBtnListener.onClickUpBtn();
				}
			} else if (R.id.NaviDwonBtn == viewId) {
				if (mNaviBtnListener != null) {
					mNaviBtnListener.onClickDownBtn();
				}
			}
		}
	};
	
	class HideTimerTask extends TimerTask {
		@Override
		public void run() {
			// The timer runs on its own thread, so the hide goes through the Handler, which runs
			// on the thread that built the view.
			mHandler.sendEmptyMessage(SHOW);
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW) {
				setVisibility(View.GONE);
			}
		}
	};
	
	public ListNaviView(Context context) {
		super(context);
		initView();
	}
	
	public ListNaviView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	
	private void initView() {
		LayoutInflater infService = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching, so its root keeps its own layout params, and
		// addView then attaches it.
		View navi = infService.inflate(R.layout.include_list_navi_view_layout,this,false);
		navi.findViewById(R.id.NaviUpBtn).setOnClickListener(mBtnClickListener);
		navi.findViewById(R.id.NaviDwonBtn).setOnClickListener(mBtnClickListener);
		addView(navi);
	}
	
	public void setBtnListener(NaviViewListener listener) {
		mNaviBtnListener = listener;
	}
	
	public void showNaviView() {
		setVisibility(View.VISIBLE);
		if (mTimeTask != null) {
			mTimeTask.cancel();
			mTimeTask = null;
		}
		// A task may already have fired and queued its message before it was cancelled. Without
		// this, the view would vanish right after being shown.
		mHandler.removeMessages(SHOW);
		
	}
	
	public void hideNaviView() {

		if (mTimeTask != null) {
			mTimeTask.cancel();
			mTimeTask = null;
		}
		
		mTimeTask = new HideTimerTask();
		// The Timer is created lazily, and again after onDetachedFromWindow has cancelled it and
		// set it to null. A cancelled Timer cannot accept new tasks.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(mTimeTask, 2000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTimeTask != null) {
			// A hide was pending when the view was detached, and its Timer was cancelled then, so
			// it is rescheduled from the start.
			hideNaviView();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
