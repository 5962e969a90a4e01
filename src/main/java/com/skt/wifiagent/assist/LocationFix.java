package com.skt.wifiagent.assist;

/**
 * The SLP server's answer to one request. getResultCode is the poll state: 1 success, 2 network
 * or other error, 4 timeout, 5 the server reported failure. The fix type is the reply's message
 * type and the accuracy its level. Coordinates are decimal degrees as text.
 */
final class LocationFix {
	private int msgType;
	private int pollState;
	private byte resultCode;
	private String latitude;
	private String longitude;
	private int sequence;
	private int level;
	private int scanCount;
	private int timestamp;
	private short periodicDelay;

	LocationFix(String latitude, String longitude, int scanCount) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.scanCount = scanCount;
	}

	void setResult(int msgType, int pollState, byte resultCode, String latitude, String longitude,
			int sequence, int level, int scanCount, int timestamp, short periodicDelay) {
		this.msgType = msgType;
		this.pollState = pollState;
		this.resultCode = resultCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.sequence = sequence;
		this.level = level;
		this.scanCount = scanCount;
		this.timestamp = timestamp;
		this.periodicDelay = periodicDelay;
	}

	void setPollState(int pollState) {
		this.pollState = pollState;
	}

	String getLatitude() {
		return latitude;
	}

	String getLongitude() {
		return longitude;
	}

	int getResultCode() {
		return pollState;
	}

	int getFixType() {
		return msgType;
	}

	int getAccuracy() {
		return level;
	}

	@Override
	public String toString() {
		return "fix poll=" + pollState + ", code=" + resultCode + ", type=" + msgType + ", lat=" + latitude
				+ ", lng=" + longitude + ", seq=" + sequence + ", level=" + level + ", aps=" + scanCount
				+ ", time=" + timestamp + ", delay=" + periodicDelay;
	}
}
