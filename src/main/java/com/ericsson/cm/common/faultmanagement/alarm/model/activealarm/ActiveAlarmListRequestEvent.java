package com.ericsson.cm.common.faultmanagement.alarm.model.activealarm;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * Asks the manager for its list of active alarms; it answers with an
 * {@link ActiveAlarmListResponseCommand}.
 */
public class ActiveAlarmListRequestEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	public ActiveAlarmListRequestEvent() {
		super(Methods.ACTIVE_ALARM_LIST);
	}
}
