package com.ericsson.cm.common.priceparameter.event;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.util.Map;

/**
 * The manager's acknowledgement of a PriceParameterCounterEvent: the counter growth that it
 * processed, keyed like the event.
 */
public class PriceParameterCounterResponseCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final Map<Integer, Long> myCounters;

	public PriceParameterCounterResponseCommand(Map<Integer, Long> aCounters) {
		super(Methods.PRICE_PARAMETER_COUNTER_EVENT);
		myCounters = aCounters;
	}

	public Map<Integer, Long> getCounters() {
		return myCounters;
	}
}
