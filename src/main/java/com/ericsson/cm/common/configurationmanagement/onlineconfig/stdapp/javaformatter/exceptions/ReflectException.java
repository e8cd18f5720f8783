package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions;

/**
 * The compiled user class was altered beyond what its activity allows: a method, constructor, super class or interface that is not permitted.
 */
public class ReflectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflectException(String message) {
		super(message);
	}
}
