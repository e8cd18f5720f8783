package com.ericsson.cm.common.messagingframework.javabeans;

import java.io.Serializable;

/**
 * The body of a message. Its method tells the receiver what the message asks or reports; the
 * subclasses carry the data.
 */
public abstract class MM_MessageBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private Methods myMethod;

	protected MM_MessageBody() {
	}

	protected MM_MessageBody(Methods aMethod) {
		myMethod = aMethod;
	}

	public Methods getMethod() {
		return myMethod;
	}
}
