package com.skt.wifiagent.assist;

/** Steps of AssistCore's FIX state. */
enum FixState {
	INIT, RUNNING, LAST
}
