package com.ericsson.cm.common.util;

/**
 * The base of the server's own checked exceptions.
 */
public class CMGException extends Exception {

	private static final long serialVersionUID = 1L;

	public CMGException(String aMessage) {
		super(aMessage);
	}

	public CMGException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
