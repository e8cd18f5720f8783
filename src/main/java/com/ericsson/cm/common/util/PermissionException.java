package com.ericsson.cm.common.util;

/**
 * Thrown when a user or a process is not allowed to do what it asked.
 */
public class PermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PermissionException(String aMessage) {
		super(aMessage);
	}
}
