package com.ericsson.cm.common.tracermanagement.event;

import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * Tells the manager how many transactions the trace database may hold and whether it is full,
 * or why the tracer could not find out.
 */
public class PublishTracerMaxLimitEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private int myMaxLimit;

	private boolean myDbFull;

	private Exception myException;

	public int getMaxLimit() {
		return myMaxLimit;
	}

	public void setMaxLimit(int aMaxLimit) {
		myMaxLimit = aMaxLimit;
	}

	public boolean isDbFull() {
		return myDbFull;
	}

	public void setDbFull(boolean aDbFull) {
		myDbFull = aDbFull;
	}

	public Exception getException() {
		return myException;
	}

	public void setException(Exception aException) {
		myException = aException;
	}
}
