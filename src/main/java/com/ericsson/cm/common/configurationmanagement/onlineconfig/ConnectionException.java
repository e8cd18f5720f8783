package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A connection that an activity or the node needs cannot be opened.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(String aMessage) {
		super(aMessage);
	}

	public ConnectionException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public ConnectionException(Throwable aCause) {
		super(aCause);
	}
}
