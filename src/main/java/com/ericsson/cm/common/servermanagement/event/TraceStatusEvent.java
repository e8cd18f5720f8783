package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The answer to a start (event type 1) or stop (event type 2) of a trace on the server.
 */
public class TraceStatusEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private int myEventType;

	public TraceStatusEvent() {
		super(Methods.TRACE_STATE_CHANGE);
	}

	public int getEventType() {
		return myEventType;
	}

	public void setEventType(int aEventType) {
		myEventType = aEventType;
	}
}
