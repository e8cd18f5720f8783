package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * A configuration breaks a rule of the model, or cannot be run as it stands.
 */
public class IllegalConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	private String myIdentifier;

	public IllegalConfigurationException() {
		super();
	}

	public IllegalConfigurationException(String aMessage) {
		super(aMessage);
	}

	public IllegalConfigurationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * @param anIdentifier the node or configuration that the rule is broken in
	 */
	public IllegalConfigurationException(String aMessage, String anIdentifier, Throwable aCause) {
		super(aMessage, aCause);
		myIdentifier = anIdentifier;
	}

	public String getIdentifier() {
		return myIdentifier;
	}

	public IllegalConfigurationException(Throwable aCause) {
		super(aCause);
	}
}
