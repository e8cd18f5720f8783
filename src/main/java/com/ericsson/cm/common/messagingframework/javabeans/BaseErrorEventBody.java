package com.ericsson.cm.common.messagingframework.javabeans;

/**
 * The reply to a command that failed: it keeps the command's method, the exception and a text
 * for the user.
 */
public class BaseErrorEventBody extends EventBody {

	private static final long serialVersionUID = 1L;

	private final Exception myException;

	private String myErrorMessage;

	public BaseErrorEventBody(Exception anException, MM_Message aCommand) {
		super(aCommand.getBody() == null ? null : aCommand.getBody().getMethod());
		myException = anException;
		myErrorMessage = anException == null ? null : anException.getMessage();
	}

	public Exception getException() {
		return myException;
	}

	public String getErrorMessage() {
		return myErrorMessage;
	}

	public void setErrorMessage(String anErrorMessage) {
		myErrorMessage = anErrorMessage;
	}
}
