/*
 * Declares, only as abstract getters, the record of one user action for the audit: who acted
 * (client user, online user and role), from where (client host, IP, application, time and offset),
 * which action on which object with what outcome and return message, and where it was logged
 * (system component, host, IP, time and offset). It holds no fields, so each concrete subclass
 * supplies every value.
 */
package com.ericsson.cm.common.configurationmanagement;

import cmg.services.events.UserEventConstants.Action;
import cmg.services.events.UserEventConstants.Outcome;
import cmg.services.usermgmt.ClientApplication;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import org.joda.time.Instant;

/**
 * An event of what a user did, raised for the audit.
 */
public abstract class AbstractUserEvent extends EventBody {

	/**
	 * Kept at 1 so that serialised subclasses stay readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public abstract Action getAction();

	public abstract ClientApplication getClientApplication();

	public abstract String getClientHostname();

	public abstract String getClientIP();

	public abstract int getClientOffset();

	public abstract Instant getClientTime();

	public abstract String getClientUser();

	public abstract String getObject();

	public abstract String getOnlineUser();

	public abstract String getOnlineUserRole();

	public abstract Outcome getOutcome();

	public abstract String getPersistentData();

	public abstract String getReturnMessage();

	public abstract int getServerOffset();

	public abstract String getSystemComponent();

	public abstract String getSystemHostname();

	public abstract String getSystemIP();

	public abstract Instant getSystemTime();
}
