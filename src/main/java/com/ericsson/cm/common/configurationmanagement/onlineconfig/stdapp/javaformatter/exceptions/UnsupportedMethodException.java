package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions;

/**
 * The user code calls a method that code compiled at run time may not call.
 */
public class UnsupportedMethodException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedMethodException(String message) {
		super(message);
	}
}
