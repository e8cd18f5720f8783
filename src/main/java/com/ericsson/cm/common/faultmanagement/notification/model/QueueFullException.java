package com.ericsson.cm.common.faultmanagement.notification.model;

/**
 * Thrown when an item is sent to a {@link QueueSender} whose queue is full.
 */
public class QueueFullException extends cmg.protocols.dutp.QueueFullException {

	private static final long serialVersionUID = 1L;

	public QueueFullException(String aMessage) {
		super(aMessage);
	}
}
