package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions;

/**
 * A file or folder of a generated web service could not be written.
 */
public class FileCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileCreationException(String aMessage) {
		super(aMessage);
	}

	public FileCreationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
