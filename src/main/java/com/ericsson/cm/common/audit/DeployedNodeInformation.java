package com.ericsson.cm.common.audit;

import java.io.Serializable;

/**
 * What a server tells its manager about the machine that it is deployed on: the host name, the
 * number of processors and the physical memory in megabytes (-1 where it could not be read).
 */
public class DeployedNodeInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myHostName;

	private final int myProcessors;

	private final long myMemoryMb;

	public DeployedNodeInformation(String aHostName, int theProcessors, long aMemoryMb) {
		myHostName = aHostName;
		myProcessors = theProcessors;
		myMemoryMb = aMemoryMb;
	}

	@Override
	public String toString() {
		return myHostName + " (" + myProcessors + " processors, " + myMemoryMb + " MB)";
	}
}
