/*
 * Carries the manager's list of report states to a server under UPDATE_REPORTS_STATUS. The
 * server's ServerReportStatusUpdateEvent answers under the same method.
 */
package com.ericsson.cm.common.reporting.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.ReportDetails;

import java.util.List;

/**
 * Tells a server which reports are switched on.
 */
public class ReportsStatusUpdateCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as passed, not copied, so changes the caller makes afterwards show in the command.
	 */
	private final List<ReportDetails> myReportsList;

	public ReportsStatusUpdateCommand(List<ReportDetails> aReportsList) {
		super(Methods.UPDATE_REPORTS_STATUS);
		myReportsList = aReportsList;
	}

	public List<ReportDetails> getReportsList() {
		return myReportsList;
	}
}
