/*
 * Answers a request for a node's deployment information. The caller picks the method tag, and the
 * information is set afterwards; it stays null until setOlDeployedNodeInformation is called.
 */
package com.ericsson.cm.common.servermanagement.event;

import com.ericsson.cm.common.audit.DeployedNodeInformation;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The answer to a request for the deployment information of a server or tracer.
 */
public class DeployedNodeInformationEventBody extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, so it can be replaced after construction.
	 */
	private DeployedNodeInformation myOlDeployedNodeInformation;

	public DeployedNodeInformationEventBody(Methods aMethod) {
		super(aMethod);
	}

	public DeployedNodeInformation getOlDeployedNodeInformation() {
		return myOlDeployedNodeInformation;
	}

	public void setOlDeployedNodeInformation(DeployedNodeInformation aOlDeployedNodeInformation) {
		myOlDeployedNodeInformation = aOlDeployedNodeInformation;
	}
}
