package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions;

/**
 * The user code names a class that code compiled at run time may not use.
 */
public class UnsupportedClassException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedClassException(String message) {
		super(message);
	}
}
