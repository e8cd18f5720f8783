package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A configuration cannot be read from or written to its INI form.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String aMessage) {
		super(aMessage);
	}

	public ConfigurationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public ConfigurationException(Throwable aCause) {
		super(aCause);
	}
}
