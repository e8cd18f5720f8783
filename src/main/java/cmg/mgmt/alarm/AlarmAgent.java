package cmg.mgmt.alarm;

/**
 * Hands the alarms of an AlarmHandler on to a management standard. An implementation has a
 * constructor taking the AlarmHandler and a Logger, and is named by the alarm profile.
 */
public interface AlarmAgent {

	public void init(AlarmProfile profile) throws AlarmAgentException;

	public void startup() throws AlarmAgentException;

	public void terminate(boolean doWaitForTermination) throws AlarmAgentException;

	public void reconfigure(AlarmProfile profile) throws AlarmAgentException;

	public String getType();

	public void raiseAlarm(Alarm theAlarm);

	public void acknowledgeAlarm(Alarm theAlarm);

	public void clearAlarm(Alarm theAlarm);

	public void updateAlarm(Alarm theAlarm);
}
