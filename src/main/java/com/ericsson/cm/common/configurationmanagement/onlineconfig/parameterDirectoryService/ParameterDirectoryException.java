package com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService;

/**
 * A parameter that the parameter directory cannot give.
 */
public class ParameterDirectoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterDirectoryException() {
		super();
	}

	public ParameterDirectoryException(String aMessage) {
		super(aMessage);
	}

	public ParameterDirectoryException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public ParameterDirectoryException(Throwable aCause) {
		super(aCause);
	}
}
