package cmg.services;

import cmg.mgmt.alarm.Alarm;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.util.PermissionException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote contract for the alarm node. Every method declares RemoteException, and only start and
 * stop also declare PermissionException. Alarm here is cmg.mgmt.alarm.Alarm, not the
 * faultmanagement Alarm that AlarmManager uses.
 */
public interface AlarmServer extends Node {

	public void initialize() throws Exception;

    /**
     * The start method for the node.
     * @throws RemoteException
     */
    public abstract void start() throws RemoteException, PermissionException;
    /**
     * The stop method for the node.
     * @param force Specifies whether the stop is forced
     * @throws RemoteException
     */
    public abstract void stop(boolean force) throws RemoteException, PermissionException;
    /**
     * Acknowledges the alarm
     * @param alarmID The alarm identifier
     * @param acknowledgement Acknowledgement string
     * @throws RemoteException
     */
    public void acknowledgeAlarm(int alarmID, String acknowledgement) throws RemoteException;
    /**
     * Ceases the alarm
     * @param alarm The alarm to cease
     * @param alarmDescription The reason for ceasing the alarm
     * @throws RemoteException
     */
    public void ceaseAlarm(Alarm alarm, String alarmDescription) throws RemoteException;
    /**
     * Gets all of the active alarms
     * @return List&lt;Alarm&gt; The active alarms
     * @throws RemoteException
     */
    public List<Alarm> getActiveAlarmList() throws RemoteException;
}
