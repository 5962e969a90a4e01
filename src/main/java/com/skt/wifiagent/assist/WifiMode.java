package com.skt.wifiagent.assist;

/** States of the AssistWifi runner. */
enum WifiMode {
	PAUSE, READY, SCAN, SUCCESS, APZERO, OFF
}
