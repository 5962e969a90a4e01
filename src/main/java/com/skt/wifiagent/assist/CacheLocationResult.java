package com.skt.wifiagent.assist;

/**
 * A fix served from the cache: result code 98 for a scan matched against cache.db, 99 for the last
 * fix (flag 1 when one was stored, 0 when not). Coordinates are decimal degrees as text.
 */
final class CacheLocationResult {
	private final int resultCode;
	private final int fixType;
	private String latitude;
	private String longitude;
	private final int accuracy;

	CacheLocationResult(int resultCode, int fixType, String latitude, String longitude, int accuracy) {
		this.resultCode = resultCode;
		this.fixType = fixType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	int getResultCode() {
		return resultCode;
	}

	int getFixType() {
		return fixType;
	}

	int getAccuracy() {
		return accuracy;
	}

	String getLatitude() {
		return latitude;
	}

	String getLongitude() {
		return longitude;
	}

	void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "cache code=" + resultCode + ", type=" + fixType + ", lat=" + latitude + ", lng=" + longitude + ", acc=" + accuracy;
	}
}
