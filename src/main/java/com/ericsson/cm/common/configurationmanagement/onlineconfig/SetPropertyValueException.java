package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A value that does not fit its property, which keeps its former value.
 */
public class SetPropertyValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public SetPropertyValueException() {
		super();
	}

	public SetPropertyValueException(String aMessage) {
		super(aMessage);
	}

	public SetPropertyValueException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public SetPropertyValueException(Throwable aCause) {
		super(aCause);
	}
}
