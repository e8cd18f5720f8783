package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Tells the manager that the trace of a filter has stopped, for example because it reached the
 * highest number of transactions of its filter (an automatic stop).
 */
public class TracerStopEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myFilterName;

	private boolean myAutoStop;

	public TracerStopEvent(String aFilterName) {
		super(Methods.TRACE_STATE_CHANGE);
		myFilterName = aFilterName;
	}

	public String getFilterName() {
		return myFilterName;
	}

	public boolean isAutoStop() {
		return myAutoStop;
	}

	public void setAutoStop(boolean aAutoStop) {
		myAutoStop = aAutoStop;
	}
}
