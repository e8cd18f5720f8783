package com.ericsson.cm.common.node.event;

import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * Tells the manager that a node stops, so that it stops sending to it.
 */
public class StopNodeEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myNodeName;

	public StopNodeEvent(String aNodeName) {
		myNodeName = aNodeName;
	}

	public String getNodeName() {
		return myNodeName;
	}
}
