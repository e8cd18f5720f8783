package com.ericsson.cm.common.authorisation;

/**
 * Thrown when a licence that a job or a server needs is missing, invalid or cannot be checked.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String aMessage) {
		super(aMessage);
	}
}
