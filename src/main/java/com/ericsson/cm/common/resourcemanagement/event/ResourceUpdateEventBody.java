/*
 * Answers a resource update under RESOURCE_UPDATE, carrying one profile that is set after
 * construction. The profile stays null until setResource is called.
 */
package com.ericsson.cm.common.resourcemanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.resourcemanagement.Resource;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The answer to a ResourceUpdateCommandBody: the profile that was updated last.
 */
public class ResourceUpdateEventBody extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one profile even though the command carries a list, and each call to setResource
	 * replaces the previous one.
	 */
	private Resource myResource;

	public ResourceUpdateEventBody() {
		super(Methods.RESOURCE_UPDATE);
	}

	public Resource getResource() {
		return myResource;
	}

	public void setResource(Resource aResource) {
		myResource = aResource;
	}
}
