package com.ericsson.cm.common.util;

import com.ericsson.cm.common.audit.DeployedNodeInformation;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Reads what a server reports about the machine that it runs on.
 */
public final class DeployedNodesInfoUtil {

	private DeployedNodesInfoUtil() {
	}

	/**
	 * @return the local host name, or "localhost" if it cannot be resolved
	 */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static DeployedNodeInformation getDeployedNodeInformation() {
		long theMemoryMb = -1;
		java.lang.management.OperatingSystemMXBean theSystem = ManagementFactory.getOperatingSystemMXBean();
		if (theSystem instanceof com.sun.management.OperatingSystemMXBean) {
			theMemoryMb = ((com.sun.management.OperatingSystemMXBean) theSystem).getTotalMemorySize() / (1024 * 1024);
		}
		return new DeployedNodeInformation(getHostName(), Runtime.getRuntime().availableProcessors(), theMemoryMb);
	}
}
