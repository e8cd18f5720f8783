package com.ericsson.cm.common.messagingframework.javabeans;

import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The reply to a command that failed: it keeps the command's method and the exception, and its
 * error message is the exception's until the caller sets a text for the user.
 */
public class BaseErrorEventBody extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final Exception myException;

	public BaseErrorEventBody(Exception anException, MM_Message aCommand) {
		super(aCommand.getBody() == null ? null : aCommand.getBody().getMethod());
		myException = anException;
		setStatus(Status.Failure);
		setErrorMessage(anException == null ? null : anException.getMessage());
	}

	public Exception getException() {
		return myException;
	}
}
