package com.skt.wifiagent.assist;

/** A request that cannot be built or sent. */
class AssistException extends Exception {

	private static final long serialVersionUID = 1L;

	AssistException(String message) {
		super(message);
	}
}
