package com.ericsson.cm.common.sessionmanagement.javabeans;

import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * Builds the session messages that a server or tracer sends to the manager.
 */
public final class CommonMessages {

	private CommonMessages() {
	}

	/**
	 * Creates the message with which a server ends its session with the manager.
	 *
	 * @param aSessionId the session of the sender
	 * @param aClientInfo who sends it
	 * @param aSourceType the kind of endpoint that sends it
	 */
	public static MM_Message createUnregisterMessage(String aSessionId, ClientInfo aClientInfo,
			Endpoint.EndpointType aSourceType) {
		MM_Message theMessage = MessageFactory.createEventMessage();
		theMessage.getHeader().getId().setSessionId(aSessionId);
		Endpoint theSource = new Endpoint();
		theSource.setType(aSourceType);
		theMessage.getHeader().setSource(theSource);
		ServerToManagerEvent theEvent = new ServerToManagerEvent(Methods.UNREGISTER);
		theEvent.setClientInfo(aClientInfo);
		theMessage.setBody(theEvent);
		return theMessage;
	}

	/**
	 * Creates the message with which a tracer ends its session with the manager.
	 */
	public static MM_Message createUnregisterTracerMessage(String aSessionId, ClientInfo aClientInfo,
			Endpoint.EndpointType aSourceType) {
		return createUnregisterMessage(aSessionId, aClientInfo, aSourceType);
	}
}
