package com.ericsson.cm.common.messagingframework.javabeans;

import com.ericsson.cm.common.constant.Mask;

import java.io.Serializable;

/**
 * The header of a message: its id, source and destination, the status of a reply and the mask
 * that names the part of the receiver that handles it.
 */
public class MessageHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MessageId myId = new MessageId();

	private Endpoint mySource;

	private Endpoint myDestination;

	private MessageStatus myStatus;

	private Mask myMask;

	public MessageId getId() {
		return myId;
	}

	public Endpoint getSource() {
		return mySource;
	}

	public void setSource(Endpoint aSource) {
		mySource = aSource;
	}

	public Endpoint getDestination() {
		return myDestination;
	}

	public void setDestination(Endpoint aDestination) {
		myDestination = aDestination;
	}

	public MessageStatus getStatus() {
		return myStatus;
	}

	public void setStatus(MessageStatus aStatus) {
		myStatus = aStatus;
	}

	public Mask getMask() {
		return myMask;
	}

	public void setMask(Mask aMask) {
		myMask = aMask;
	}
}
