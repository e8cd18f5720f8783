package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.ServerToManagerData;
import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;

/**
 * The base of the events that a server or tracer sends to its manager: the sender's client
 * information, the outcome of the command that the event answers and the texts that go with it.
 */
public class ServerToManagerEvent extends EventBody implements IServerEvent {

	private static final long serialVersionUID = 1L;

	/** The outcome of a command on the server. */
	public enum Status {
		Successful,
		Failure
	}

	private ClientInfo myClientInfo;

	private ServerToManagerData<?> myServerToManagerData;

	private Status myStatus;

	private String myErrorMessage;

	private String mySuccessMessage;

	public ServerToManagerEvent() {
	}

	public ServerToManagerEvent(Methods aMethod) {
		super(aMethod);
	}

	@Override
	public ClientInfo getClientInfo() {
		return myClientInfo;
	}

	@Override
	public void setClientInfo(ClientInfo aClientInfo) {
		myClientInfo = aClientInfo;
	}

	public ServerToManagerData<?> getServerToManagerData() {
		return myServerToManagerData;
	}

	public void setServerToManagerData(ServerToManagerData<?> aData) {
		myServerToManagerData = aData;
	}

	public Status getStatus() {
		return myStatus;
	}

	public void setStatus(Status aStatus) {
		myStatus = aStatus;
	}

	public String getErrorMessage() {
		return myErrorMessage;
	}

	public void setErrorMessage(String anErrorMessage) {
		myErrorMessage = anErrorMessage;
	}

	public String getSuccessMessage() {
		return mySuccessMessage;
	}

	public void setSuccessMessage(String aSuccessMessage) {
		mySuccessMessage = aSuccessMessage;
	}
}
