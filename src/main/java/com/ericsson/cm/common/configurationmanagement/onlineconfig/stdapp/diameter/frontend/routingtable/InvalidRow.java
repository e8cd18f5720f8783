package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

/**
 * A row of a Diameter front end table that cannot be read.
 */
public class InvalidRow extends Exception {
	private static final long serialVersionUID = -6570227702519880470L;

	public InvalidRow(String message) {
		super(message);
	}

	public InvalidRow(String message, Throwable cause) {
		super(message, cause);
	}
}
