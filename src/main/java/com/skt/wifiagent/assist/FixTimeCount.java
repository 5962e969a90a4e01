package com.skt.wifiagent.assist;

import java.util.Comparator;

/**
 * A cached fix time with the number of scanned access points that matched it. As a comparator it
 * puts the highest count first, the older fix first among equal counts.
 */
final class FixTimeCount implements Comparator<FixTimeCount> {
	private long fixTime;
	private int count;

	void setFixTime(long fixTime) {
		this.fixTime = fixTime;
	}

	void setCount(int count) {
		this.count = count;
	}

	long getFixTime() {
		return fixTime;
	}

	@Override
	public int compare(FixTimeCount lhs, FixTimeCount rhs) {
		if (lhs.count != rhs.count) {
			return lhs.count > rhs.count ? -1 : 1;
		}
		return lhs.fixTime < rhs.fixTime ? -1 : (lhs.fixTime == rhs.fixTime ? 0 : 1);
	}
}
