package com.ericsson.cm.common.sessionmanagement.javabeans;

/**
 * Values of the session of a client with the manager.
 */
public enum SessionConstants {
	/** The session id of a client before the manager has given it one. */
	SESSION_ID_NOT_SET("-1");

	private final String myValue;

	private SessionConstants(String aValue) {
		myValue = aValue;
	}

	public String getValue() {
		return myValue;
	}
}
