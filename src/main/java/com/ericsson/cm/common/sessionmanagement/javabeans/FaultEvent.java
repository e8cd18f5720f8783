package com.ericsson.cm.common.sessionmanagement.javabeans;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.io.Serializable;

/**
 * The manager's answer to a request that failed: it holds the exception that stopped it.
 */
public class FaultEvent extends EventBody {

	private static final long serialVersionUID = 1L;

	/** Holds the exception of a fault. */
	public static class FaultEventContainer implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Exception myException;

		public FaultEventContainer(Exception anException) {
			myException = anException;
		}

		public Exception getException() {
			return myException;
		}
	}

	private final FaultEventContainer myFaultEventContainer;

	public FaultEvent(Exception anException) {
		super(Methods.FAULT_EVENT);
		myFaultEventContainer = new FaultEventContainer(anException);
	}

	public FaultEventContainer getFaultEventContainer() {
		return myFaultEventContainer;
	}
}
