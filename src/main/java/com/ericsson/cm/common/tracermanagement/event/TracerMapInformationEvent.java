/*
 * Carries the trace items answering a map information request, tagged by its constructor with the
 * TRACER_MAP_INFORMATION method code.
 */
package com.ericsson.cm.common.tracermanagement.event;

import cmg.services.trace.TraceItem;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.Vector;

/**
 * The answer to a map information request.
 */
public class TracerMapInformationEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setTraceItems is called; the getter hands out this same vector.
	 */
	private Vector<TraceItem> myTraceItems;

	public TracerMapInformationEvent() {
		super(Methods.TRACER_MAP_INFORMATION);
	}

	public Vector<TraceItem> getTraceItems() {
		return myTraceItems;
	}

	public void setTraceItems(Vector<TraceItem> aTraceItems) {
		myTraceItems = aTraceItems;
	}
}
