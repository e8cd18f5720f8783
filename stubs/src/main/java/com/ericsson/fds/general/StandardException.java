/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fds.general;

public class StandardException extends Exception {
	private final int code;

	public StandardException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
