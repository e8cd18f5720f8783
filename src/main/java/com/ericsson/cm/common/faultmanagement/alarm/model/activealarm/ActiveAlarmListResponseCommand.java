/*
 * Message body that carries the manager's active alarms, tagged with Methods.ACTIVE_ALARM_LIST,
 * the same method that ActiveAlarmListRequestEvent uses.
 */
package com.ericsson.cm.common.faultmanagement.alarm.model.activealarm;

import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.util.List;

/**
 * The manager's list of active alarms, the answer to an {@link ActiveAlarmListRequestEvent}.
 */
public class ActiveAlarmListResponseCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final List<Alarm> myActiveAlarmList;

	public ActiveAlarmListResponseCommand(List<Alarm> anActiveAlarmList) {
		super(Methods.ACTIVE_ALARM_LIST);
		// The list is kept as given, not copied, so later changes to it show through
		// getActiveAlarmList.
		myActiveAlarmList = anActiveAlarmList;
	}

	public List<Alarm> getActiveAlarmList() {
		return myActiveAlarmList;
	}
}
