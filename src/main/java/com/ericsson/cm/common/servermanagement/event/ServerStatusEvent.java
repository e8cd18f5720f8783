package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.servermanagement.ServerState;

/**
 * Tells the manager whether the server is online or shut down.
 */
public class ServerStatusEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private ServerState myServerState;

	public ServerState getMyServerState() {
		return myServerState;
	}

	public void setMyServerState(ServerState aServerState) {
		myServerState = aServerState;
	}
}
