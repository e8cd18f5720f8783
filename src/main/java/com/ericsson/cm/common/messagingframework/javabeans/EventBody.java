package com.ericsson.cm.common.messagingframework.javabeans;

/**
 * The body of an event: a message that reports something, either to the manager or, inside the
 * server, through the event manager to its monitors.
 */
public class EventBody extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	public EventBody() {
	}

	public EventBody(Methods aMethod) {
		super(aMethod);
	}
}
