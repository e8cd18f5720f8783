package com.ericsson.cm.common.communicationmanager.util;

/**
 * The contract of the exchanged contents: ONLINE is that of the online servers and tracers with
 * their manager.
 */
public enum ContentsContractType {
	ONLINE
}
