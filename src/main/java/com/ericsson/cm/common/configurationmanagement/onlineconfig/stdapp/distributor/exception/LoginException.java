package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception;

/**
 * Thrown when a distributor cannot log in to its FTP or SFTP host.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoginException(String message) {
		super(message);
	}
}
