/*
 * Stops a trace. It carries only the filter settings, with no collection or id.
 */
package com.ericsson.cm.common.configurationmanagement.command;

import cmg.services.tracer.common.FilterSettings;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager stops the trace of a configuration.
 */
public class StopTraceCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final FilterSettings myFilterSettings;

	public StopTraceCommand(FilterSettings aFilterSettings) {
		// Methods.TRACE_STATE_CHANGE is shared with StartTraceCommand, so the class decides start
		// or stop.
		super(Methods.TRACE_STATE_CHANGE);
		myFilterSettings = aFilterSettings;
	}

	public FilterSettings getFilterSettings() {
		return myFilterSettings;
	}
}
