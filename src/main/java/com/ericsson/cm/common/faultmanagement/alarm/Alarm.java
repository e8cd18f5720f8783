package com.ericsson.cm.common.faultmanagement.alarm;

/**
 * An alarm of the manager's active alarm list, as a server receives it. It is the alarm of the
 * alarm server, with its source, state and ids.
 */
public class Alarm extends cmg.mgmt.alarm.Alarm {

	private static final long serialVersionUID = 1L;

	/**
	 * Copies a raised alarm: its raise time, ids, source, severity, state, types and texts.
	 */
	public Alarm(cmg.mgmt.alarm.Alarm anAlarm) {
		super(anAlarm.getRaiseTime(), anAlarm.getAlarmId(), anAlarm.getNotificationId(),
				anAlarm.getSourceAddress(), anAlarm.getSeverity(), anAlarm.getState(),
				anAlarm.getNotificationType(), anAlarm.getProbableCause(), anAlarm.getSpecificProblem(),
				anAlarm.getAlarmSeqNo(), anAlarm.getAdditionalText(), anAlarm.getProposedRepairText(),
				anAlarm.getSpecificProblemNumber());
	}
}
