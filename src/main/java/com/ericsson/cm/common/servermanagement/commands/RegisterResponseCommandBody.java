/*
 * Carries the manager's answer to a server's registration. The caller supplies the method tag.
 * Every field starts at its default (a zero id, null references and a false licence flag) until
 * the matching setter fills it. Nothing here ties which fields are set to the chosen method, so a
 * reader has to check the method before relying on the values.
 */
package com.ericsson.cm.common.servermanagement.commands;

import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.license.LicenseStorage;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.ReportDetails;

import java.util.List;
import java.util.Map;

/**
 * The manager's answer to a registration. On REGISTER_SUCCESS it carries the server id, the
 * notification definitions, the licences and the state of the reports; on another method, whether
 * the node licence allowed the registration.
 */
public class RegisterResponseCommandBody extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private int myServerId;

	private Map<String, NotificationInfo> myNotificationDefinitions;

	private LicenseStorage myLicenseStorage;

	/**
	 * The report states from the manager, as the same ReportDetails pairs that a
	 * ReportsStatusUpdateCommand carries.
	 */
	private List<ReportDetails> myReportingStatus;

	/**
	 * Defaults to false, so an answer that never calls the setter reads as having no node licence.
	 */
	private boolean myNodeLicenseAvailable;

	public RegisterResponseCommandBody(Methods aMethod) {
		super(aMethod);
	}

	public int getServerId() {
		return myServerId;
	}

	public void setServerId(int aServerId) {
		myServerId = aServerId;
	}

	public Map<String, NotificationInfo> getNotificationDefinitions() {
		return myNotificationDefinitions;
	}

	public void setNotificationDefinitions(Map<String, NotificationInfo> aNotificationDefinitions) {
		myNotificationDefinitions = aNotificationDefinitions;
	}

	public LicenseStorage getLicenseStorage() {
		return myLicenseStorage;
	}

	public void setLicenseStorage(LicenseStorage aLicenseStorage) {
		myLicenseStorage = aLicenseStorage;
	}

	public List<ReportDetails> getReportingStatus() {
		return myReportingStatus;
	}

	public void setReportingStatus(List<ReportDetails> aReportingStatus) {
		myReportingStatus = aReportingStatus;
	}

	public boolean isNodeLicenseAvailable() {
		return myNodeLicenseAvailable;
	}

	public void setNodeLicenseAvailable(boolean aNodeLicenseAvailable) {
		myNodeLicenseAvailable = aNodeLicenseAvailable;
	}
}
