package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions;

/**
 * The war file of a web service could not be verified.
 */
public class WebserviceValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebserviceValidationException(String aMessage) {
		super(aMessage);
	}

	public WebserviceValidationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
