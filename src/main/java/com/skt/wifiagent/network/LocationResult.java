/*
 * Immutable holder of a parsed SLP position answer; SlpMsgManager.parseMsgPosResult fills it,
 * passing the reply's level as both accuracy and used-AP count.
 */
package com.skt.wifiagent.network;

/** A position answer of the SLP server; coordinates in 1e-6 degrees, reason 0 on success. */
public class LocationResult {

	/**
	 * For example, 37.5 degrees is 37500000.
	 */
	private final int mLatitude;
	private final int mLongitude;
	private final int mReason;
	private final int mFixType;
	private final int mAccuracy;
	private final int mNumUsedAp;

	public LocationResult(int latitude, int longitude, int reason, int fixType, int accuracy, int numUsedAp) {
		mLatitude = latitude;
		mLongitude = longitude;
		mReason = reason;
		mFixType = fixType;
		mAccuracy = accuracy;
		mNumUsedAp = numUsedAp;
	}

	public int getLatitude() {
		return mLatitude;
	}

	public int getLongitude() {
		return mLongitude;
	}

	public int getReason() {
		return mReason;
	}

	public int getFixType() {
		return mFixType;
	}

	public int getAccuracy() {
		return mAccuracy;
	}

	public int getNumUsedAp() {
		return mNumUsedAp;
	}
}
