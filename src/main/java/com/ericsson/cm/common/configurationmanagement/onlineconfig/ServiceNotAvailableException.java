package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A service of the node (the manager, a database, the model) cannot be reached or read.
 */
public class ServiceNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceNotAvailableException() {
		super();
	}

	public ServiceNotAvailableException(String aMessage) {
		super(aMessage);
	}

	public ServiceNotAvailableException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public ServiceNotAvailableException(Throwable aCause) {
		super(aCause);
	}
}
