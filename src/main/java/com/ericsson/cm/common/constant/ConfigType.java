package com.ericsson.cm.common.constant;

/**
 * The kind of a configuration revision.
 */
public enum ConfigType {
	ONLINE
}
