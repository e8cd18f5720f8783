package com.ericsson.cm.common.faultmanagement.notification.model;

/**
 * A thread that sends the items of a bounded queue one at a time, through
 * {@link #basicSend(Object)}: the queue sender of the DUTP protocol, whose full queue is reported
 * with this package's {@link QueueFullException}.
 *
 * @param <T> the type of the items
 */
public abstract class QueueSender<T> extends cmg.protocols.dutp.QueueSender<T> {

	public QueueSender(int aQueueSize) {
		super(aQueueSize);
	}

	@Override
	public void send(T anItem) throws QueueFullException {
		try {
			super.send(anItem);
		} catch (cmg.protocols.dutp.QueueFullException e) {
			throw new QueueFullException(e.getMessage());
		}
	}
}
