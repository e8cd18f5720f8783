package com.ericsson.cm.common.messagingframework.javabeans;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates the messages that are sent: each gets the next message number of this process. A
 * reply overwrites it with the number of the command that it answers.
 */
public final class MessageFactory {

	private static final AtomicLong NEXT_ID = new AtomicLong();

	private MessageFactory() {
	}

	public static Message createEventMessage() {
		Message theMessage = new Message();
		theMessage.getHeader().getId().setMessageId(NEXT_ID.incrementAndGet());
		return theMessage;
	}
}
