package com.ericsson.cm.common.messagingframework.javabeans;

import java.io.Serializable;

/**
 * Identifies a message: its number, which a reply copies from the command that it answers, and
 * the session of the sender.
 */
public class MessageId implements Serializable {

	private static final long serialVersionUID = 1L;

	private long myMessageId;

	private String mySessionId;

	public long getMessageId() {
		return myMessageId;
	}

	public void setMessageId(long aMessageId) {
		myMessageId = aMessageId;
	}

	public String getSessionId() {
		return mySessionId;
	}

	public void setSessionId(String aSessionId) {
		mySessionId = aSessionId;
	}
}
