package com.ericsson.cm.common.resourcemanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.resourcemanagement.ResourceType;

/**
 * Asks a server for its connection pool profiles: all of them (ALL_LOCAL) or the one of a type.
 */
public class ResourceGetAllCommandBody extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final int myServerId;

	private final ResourceType myResourceType;

	public ResourceGetAllCommandBody(int aServerId, ResourceType aResourceType) {
		super(Methods.RESOURCE_GETLOCAL);
		myServerId = aServerId;
		myResourceType = aResourceType;
	}

	public int getServerId() {
		return myServerId;
	}

	public ResourceType getResourceType() {
		return myResourceType;
	}
}
