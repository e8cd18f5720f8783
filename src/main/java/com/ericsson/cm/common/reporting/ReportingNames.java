package com.ericsson.cm.common.reporting;

/**
 * The names of the reports of the manager whose state a server keeps.
 */
public enum ReportingNames {
	/** The NPR transaction report; switching it off resets the counters. */
	NPR_TR_NAMESTR("NPR_TR");

	private final String myValue;

	private ReportingNames(String aValue) {
		myValue = aValue;
	}

	public String getValue() {
		return myValue;
	}
}
