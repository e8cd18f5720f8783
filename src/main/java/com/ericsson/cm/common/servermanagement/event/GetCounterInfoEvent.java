package com.ericsson.cm.common.servermanagement.event;

import cmg.services.counter.Counter;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.util.List;

/**
 * The answer to a request for the counters of the server.
 */
public class GetCounterInfoEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final List<Counter> myCounters;

	public GetCounterInfoEvent(List<Counter> aCounters) {
		super(Methods.GET_COUNTER_INFO);
		myCounters = aCounters;
	}

	public List<Counter> getCounters() {
		return myCounters;
	}
}
