/*
 * Checked exception for the web service generator, carrying a message and, where one exists, the
 * cause of the failure.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions;

/**
 * Generating, compiling or packing a web service failed.
 */
public class WSGeneratorException extends Exception {

	private static final long serialVersionUID = 1L;

	public WSGeneratorException(String aMessage) {
		super(aMessage);
	}

	public WSGeneratorException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
