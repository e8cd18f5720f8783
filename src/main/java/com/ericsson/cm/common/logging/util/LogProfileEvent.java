package com.ericsson.cm.common.logging.util;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.Map;
import java.util.Set;

/**
 * The answer to a GuiLogProfileCommand: the node configuration with the logger settings, the
 * online configurations by collection, and how many loggers a change reached.
 */
public class LogProfileEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private NodeConfiguration myNodeConfiguration;

	private Map<String, Set<String>> myOnlineConfigs;

	private int myNumberOfLogLevelsUpdated;

	public LogProfileEvent(Methods aMethod) {
		super(aMethod);
	}

	public void setNodeConfiguration(NodeConfiguration aNodeConfiguration) {
		myNodeConfiguration = aNodeConfiguration;
	}

	public void setOnlineConfigs(Map<String, Set<String>> theOnlineConfigs) {
		myOnlineConfigs = theOnlineConfigs;
	}

	public void setNumberOfLogLevelsUpdated(int aNumber) {
		myNumberOfLogLevelsUpdated = aNumber;
	}
}
