package com.skt.wifiagent.assist;

/** States of the AssistCore runner. */
enum CoreState {
	INIT, IDLE, READY, SCAN, WAIT, FIX, EXIT
}
