package com.skt.wifiagent.assist;

/** States of the AssistCache runner. */
enum AssistState {
	INIT, IDLE, LAST, CACHE, STORE
}
