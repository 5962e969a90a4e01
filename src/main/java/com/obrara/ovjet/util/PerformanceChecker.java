/*
 * Measures wall-clock milliseconds under one log tag: creation stamps both a start and a lap mark,
 * each printCurrentPeriodTime logs and returns the time since the previous lap (or since creation)
 * and moves the mark, and printTotalPeriodTime logs and returns the time since creation without
 * touching the lap mark.
 */
package com.obrara.ovjet.util;

import com.obrara.ovjet.log.SmartLog;

public class PerformanceChecker {

	private long mStartTime;
	private long mMidTime;
	private int mCount;
	private String mTagName;
	
	private PerformanceChecker(String TAG){
		mTagName = TAG;
		mStartTime = System.currentTimeMillis();
		mMidTime = mStartTime;
		mCount = 0;
	}
	
	public static PerformanceChecker newInstace(String TAG){
		return new PerformanceChecker(TAG);
	}
	
	/**
	 * 이전 측정 시점으로부터 현재 시간까지의 진행시간을 출력합니다.
	 * @return Period Time (ms)
	 */
	public long printCurrentPeriodTime(String tag) {
		long midTime = System.currentTimeMillis();
		long periodTime = midTime - mMidTime;

		SmartLog.getInstance().i(mTagName, "Period Time(" + tag + "): " + periodTime );

		mCount++;
		mMidTime = midTime;

		return periodTime;
	}
	
	public long printTotalPeriodTime(){
		long currentTime = System.currentTimeMillis();
		SmartLog.getInstance().i(mTagName, "Total Period Time : " + (currentTime - mStartTime));
		return (currentTime - mStartTime);
	}
	
}
