package com.skt.wifiagent;

import android.os.Handler;

/** A one-shot timer that posts its message id to the handler when it expires. */
public class EventTimer {

	private final Handler mHandler;
	private final int mWhat;

	public EventTimer(Handler handler, int what) {
		mHandler = handler;
		mWhat = what;
	}

	/** Starts the timer again, replacing a pending expiry. */
	public void setTimer(int ms) {
		mHandler.removeMessages(mWhat);
		mHandler.sendEmptyMessageDelayed(mWhat, ms);
	}

	public void cancelTimer() {
		mHandler.removeMessages(mWhat);
	}
}
