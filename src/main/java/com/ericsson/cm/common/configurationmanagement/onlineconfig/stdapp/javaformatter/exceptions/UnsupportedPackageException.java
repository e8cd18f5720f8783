package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions;

/**
 * The user code names a package that code compiled at run time may not use.
 */
public class UnsupportedPackageException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedPackageException(String message) {
		super(message);
	}
}
