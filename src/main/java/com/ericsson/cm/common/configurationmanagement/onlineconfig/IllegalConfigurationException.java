package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A configuration breaks a rule of the model, or cannot be run as it stands.
 */
public class IllegalConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalConfigurationException() {
		super();
	}

	public IllegalConfigurationException(String aMessage) {
		super(aMessage);
	}

	public IllegalConfigurationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public IllegalConfigurationException(Throwable aCause) {
		super(aCause);
	}
}
