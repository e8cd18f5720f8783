/*
 * Checked exception that callers must declare or catch; its four constructors mirror those of
 * Exception, so it can carry a message, a cause, both or neither.
 */
package com.ericsson.cm.common.configurationmanagement.revision;

/**
 * An operation that the configuration's present state does not allow.
 */
public class ConfigurationStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationStateException() {
		super();
	}

	public ConfigurationStateException(String aMessage) {
		super(aMessage);
	}

	public ConfigurationStateException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public ConfigurationStateException(Throwable aCause) {
		super(aCause);
	}
}
