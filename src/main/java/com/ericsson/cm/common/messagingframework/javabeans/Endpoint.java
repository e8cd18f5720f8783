package com.ericsson.cm.common.messagingframework.javabeans;

import java.io.Serializable;

/**
 * One end of a message: the kind of party and its unique id (for a server
 * SERVER_TYPE@SERVER_NAME@IPADDRESS, for the manager its host:port).
 */
public class Endpoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of party that exchange messages.
	 */
	public enum EndpointType {
		Server, Tracer, MediationManager
	}

	private EndpointType myType;

	private String myUniqueID;

	public EndpointType getType() {
		return myType;
	}

	public void setType(EndpointType aType) {
		myType = aType;
	}

	public String getUniqueID() {
		return myUniqueID;
	}

	public void setUniqueID(String aUniqueID) {
		myUniqueID = aUniqueID;
	}

	@Override
	public String toString() {
		return myType + ":" + myUniqueID;
	}
}
