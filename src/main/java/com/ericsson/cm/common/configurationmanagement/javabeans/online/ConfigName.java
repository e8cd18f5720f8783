package com.ericsson.cm.common.configurationmanagement.javabeans.online;

import java.io.Serializable;

/**
 * The name of a configuration as counters and states give it: "name", or "name/id/revision" for
 * one revision of it (the form of ConfigRevId.toString).
 */
public class ConfigName implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myName;

	public ConfigName(String aName) {
		myName = aName;
	}

	public String getName() {
		return myName;
	}

	/**
	 * @return whether the name ends in "/id/revision"
	 */
	public static boolean hasRevision(String aName) {
		return aName != null && aName.matches(".*/\\d+/\\d+");
	}

	@Override
	public String toString() {
		return myName;
	}
}
