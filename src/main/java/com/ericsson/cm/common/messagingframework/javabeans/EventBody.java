package com.ericsson.cm.common.messagingframework.javabeans;

import com.ericsson.cm.common.servermanagement.event.IServerEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;

/**
 * The body of an event: a message that reports something, either to the manager or, inside the
 * server, through the event manager to its monitors. The sender stamps it with its client
 * information when it goes to the manager.
 */
public class EventBody extends MM_MessageBody implements IServerEvent {

	private static final long serialVersionUID = 1L;

	private ClientInfo myClientInfo;

	public EventBody() {
	}

	public EventBody(Methods aMethod) {
		super(aMethod);
	}

	public ClientInfo getClientInfo() {
		return myClientInfo;
	}

	public void setClientInfo(ClientInfo aClientInfo) {
		myClientInfo = aClientInfo;
	}
}
