package com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile;

/**
 * A profile change of a running configuration that cannot be applied while it runs.
 */
public class RuntimeProfileChangedException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuntimeProfileChangedException() {
		super();
	}

	public RuntimeProfileChangedException(String aMessage) {
		super(aMessage);
	}

	public RuntimeProfileChangedException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public RuntimeProfileChangedException(Throwable aCause) {
		super(aCause);
	}
}
