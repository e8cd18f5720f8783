package com.ericsson.cm.common.resourcemanagement;

/**
 * The types of resource of a server, its connection pool profiles; ALL_LOCAL stands for all of
 * them.
 */
public enum ResourceType {
	ALL_LOCAL,
	LookUpProfile,
	DatabasePoolProfile,
	EREProfile,
	SCAPProfile,
	HTTPProfile
}
