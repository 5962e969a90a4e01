/*
 * Logs elapsed wall-clock milliseconds under a tag. Each printCurrentPeriodTime reports and
 * numbers the time since the previous call or since creation, and printTotalPeriodTime reports the
 * time since creation without resetting anything.
 */
package com.obrara.ovjet;

import android.util.Log;

public class PerformanceChecker
{
	private long mStartTime;
	private long mMidTime;
	private int mCount;
	private String mTagName;

	private PerformanceChecker(String TAG)
	{
		mTagName = TAG;
		mStartTime = System.currentTimeMillis();
		mMidTime = mStartTime;
		mCount = 0;
	}

	public static PerformanceChecker newInstace(String TAG)
	{
		return new PerformanceChecker(TAG);
	}

	public long printCurrentPeriodTime()
	{
		long temp = System.currentTimeMillis();
		long interval = temp - mMidTime;

		Log.i(mTagName, "Period Time(" + mCount + ")" + ": " + interval);

		mCount++;

		mMidTime = temp;

		return interval;
	}

	public long printTotalPeriodTime()
	{
		long temp = System.currentTimeMillis();

		Log.i(mTagName, "Total Period Time : " + (temp - mStartTime));
		return (temp - mStartTime);
	}

}
