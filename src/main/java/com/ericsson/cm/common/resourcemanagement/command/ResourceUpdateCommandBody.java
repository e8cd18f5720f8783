/*
 * Hands a server a list of connection pool profiles under RESOURCE_UPDATE. The server answers with
 * a ResourceUpdateEventBody under the same method.
 */
package com.ericsson.cm.common.resourcemanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.resourcemanagement.Resource;

import java.util.List;

/**
 * Hands a server new connection pool profiles.
 */
public class ResourceUpdateCommandBody extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as passed. Each element only has to give a name through the Resource interface.
	 */
	private final List<Resource> myResources;

	public ResourceUpdateCommandBody(List<Resource> aResources) {
		super(Methods.RESOURCE_UPDATE);
		myResources = aResources;
	}

	public List<Resource> getResources() {
		return myResources;
	}
}
