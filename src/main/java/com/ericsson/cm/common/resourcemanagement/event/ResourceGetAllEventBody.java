/*
 * Answers a ResourceGetAllCommandBody with the profiles in one of two maps: one keyed by server id
 * and one keyed by resource type. Both maps start null and are filled through setters. The method
 * tag comes from the caller rather than being fixed here, so the caller picks which method the
 * reply carries.
 */
package com.ericsson.cm.common.resourcemanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.resourcemanagement.Resource;
import com.ericsson.cm.common.resourcemanagement.ResourceType;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.List;
import java.util.Map;

/**
 * The connection pool profiles of a server: all of them by server id, or the one asked for by
 * type.
 */
public class ResourceGetAllEventBody extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setLocalResourceMap is called, so a reader has to check which of the two maps was
	 * filled.
	 */
	private Map<Integer, List<Resource>> myLocalResourceMap;

	private Map<ResourceType, List<Resource>> myAllResourceMap;

	public ResourceGetAllEventBody(Methods aMethod) {
		super(aMethod);
	}

	public Map<Integer, List<Resource>> getLocalResourceMap() {
		return myLocalResourceMap;
	}

	public void setLocalResourceMap(Map<Integer, List<Resource>> aLocalResourceMap) {
		myLocalResourceMap = aLocalResourceMap;
	}

	public Map<ResourceType, List<Resource>> getAllResourceMap() {
		return myAllResourceMap;
	}

	public void setAllResourceMap(Map<ResourceType, List<Resource>> aAllResourceMap) {
		myAllResourceMap = aAllResourceMap;
	}
}
