package com.ericsson.cm.common.messagingframework.javabeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages that one HTTP reply carries, in the order that they are to be handled.
 */
public class MessageContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Message> myMessages = new ArrayList<Message>();

	public List<Message> getMessages() {
		return myMessages;
	}

	public void addMessage(Message aMessage) {
		myMessages.add(aMessage);
	}
}
