package com.skt.wifiagent.assist;

import java.util.List;

/** A scanned access point with the fix times of the cached fixes that saw it. */
final class BssidGroup {
	private String bssid;
	private List<Long> fixTimes;

	void setBssid(String bssid) {
		this.bssid = bssid;
	}

	void setFixTimes(List<Long> fixTimes) {
		this.fixTimes = fixTimes;
	}
}
