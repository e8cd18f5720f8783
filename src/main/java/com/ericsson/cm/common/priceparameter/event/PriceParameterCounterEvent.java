package com.ericsson.cm.common.priceparameter.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.Map;

/**
 * Sends the manager how much each pricing parameter counter grew since the last report, keyed
 * by the ordinal of its {@link com.ericsson.cm.common.priceparameter.data.PriceParameterCounterTypes}.
 */
public class PriceParameterCounterEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final Map<Integer, Long> myCounters;

	public PriceParameterCounterEvent(Map<Integer, Long> aCounters) {
		super(Methods.PRICE_PARAMETER_COUNTER_EVENT);
		myCounters = aCounters;
	}

	public Map<Integer, Long> getCounters() {
		return myCounters;
	}
}
