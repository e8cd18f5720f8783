/*
 * Holds one message's header and body; the header is final and created with the message, so
 * callers fill in its id, endpoints and status in place through getHeader.
 */
package com.ericsson.cm.common.messagingframework.javabeans;

/**
 * The message that MessageFactory creates and a MessageContainer carries.
 */
public class Message implements MM_Message {

	private static final long serialVersionUID = 1L;

	private final MessageHeader myHeader = new MessageHeader();

	private MM_MessageBody myBody;

	@Override
	public MessageHeader getHeader() {
		return myHeader;
	}

	@Override
	public MM_MessageBody getBody() {
		return myBody;
	}

	@Override
	public void setBody(MM_MessageBody aBody) {
		myBody = aBody;
	}

	@Override
	public String toString() {
		// A null body prints its method as null instead of throwing, and endpoints print through
		// Endpoint.toString.
		return "Message[" + myHeader.getId().getMessageId() + ", " + myHeader.getSource() + " -> "
				+ myHeader.getDestination() + ", " + (myBody == null ? null : myBody.getMethod()) + "]";
	}
}
