/*
 * Pairs a report name with its on/off state as an immutable serializable value, sent in lists by
 * the status update and registration answer. For example, "NPR_TR" with true prints as
 * ReportDetails[NPR_TR=true].
 */
package com.ericsson.cm.common.reporting;

import java.io.Serializable;

/**
 * Whether a report of the manager is switched on, by its name.
 */
public class ReportDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myReportName;

	private final boolean myReportStatus;

	public ReportDetails(String aReportName, boolean aReportStatus) {
		myReportName = aReportName;
		myReportStatus = aReportStatus;
	}

	public String getReportName() {
		return myReportName;
	}

	public boolean getReportStatus() {
		return myReportStatus;
	}

	@Override
	public String toString() {
		return "ReportDetails[" + myReportName + "=" + myReportStatus + "]";
	}
}
