package com.ericsson.cm.common.util;

/**
 * The outcome of a check: OK, or failed with a message that tells why.
 */
public final class Result {

	public static final Result OK = new Result(true, null);

	private final boolean myOk;

	private final String myMessage;

	private Result(boolean isOk, String aMessage) {
		myOk = isOk;
		myMessage = aMessage;
	}

	public static Result fail(String aMessage) {
		return new Result(false, aMessage);
	}

	public boolean isOk() {
		return myOk;
	}

	public String getMessage() {
		return myMessage;
	}
}
