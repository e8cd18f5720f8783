/*
 * Checked exception with the same four constructors as Exception, so a missing configuration can
 * be reported with a message, a wrapped cause, both or neither.
 */
package com.ericsson.cm.common.configurationmanagement.revision;

/**
 * A configuration that the node does not hold.
 */
public class NoSuchConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchConfigurationException() {
		super();
	}

	public NoSuchConfigurationException(String aMessage) {
		super(aMessage);
	}

	public NoSuchConfigurationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public NoSuchConfigurationException(Throwable aCause) {
		super(aCause);
	}
}
