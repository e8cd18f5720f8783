/*
 * Checked exception whose four constructors pass message and cause straight to Exception, adding
 * no state of its own.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A profile cannot be read or compared.
 */
public class IllegalProfileException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalProfileException() {
		super();
	}

	public IllegalProfileException(String aMessage) {
		super(aMessage);
	}

	public IllegalProfileException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public IllegalProfileException(Throwable aCause) {
		super(aCause);
	}
}
