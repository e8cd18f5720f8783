/*
 * Runs the alarm server node, which routes notifications from the shared NotificationServer
 * singleton into one AlarmHandler. Initialization sets up the notification server on the alarm
 * server port and gives the handler the configured alarm list. start() subscribes the handler and
 * a notification log and then starts the server. stop() and cleanup terminate the server before
 * the handler. Remote acknowledge and cease requests go to the same handler, and each request
 * raises exactly one UserEvent that records success or failure.
 */
package cmg.services;

import cmg.mgmt.alarm.Alarm;
import cmg.mgmt.alarm.AlarmHandler;
import cmg.mgmt.alarm.NotificationSubscriber;
import cmg.mgmt.alarm.event.AlarmConfigEvent;
import cmg.mgmt.notification.NotificationLog;
import cmg.mgmt.notification.NotificationServer;
import cmg.services.events.UserEvent;
import cmg.services.events.UserEventConstants;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.util.PermissionException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;

public class AlarmServerImpl extends NodeImpl implements AlarmServer {

	/**
	 * Created once with the node and returned by getAlarmHandler(), so initialization,
	 * registration, subscription and remote calls all act on this same instance.
	 */
	private final AlarmHandler myAlarmHandler = new AlarmHandler();

	public AlarmServerImpl() throws ServiceNotAvailableException, Exception {
		super();
	}

	protected boolean localInitialize() {
		// The notification server is set up before the handler, so it exists before start()
		// subscribes anything to it.
		NotificationServer.instance().initialize(PortHandler.getAlarmServerDutp(), 20000);
		getAlarmHandler().initialize();
		// The handler is initialized first and then receives the configured alarms as a single
		// AlarmConfigEvent.
		getAlarmHandler().handleEvent(new AlarmConfigEvent(new AlarmConfiguration(getLogger()).getAlarmList()));

		getLogger().info("All loggers initiated");
		
		LoggerFactory.updateTreeString(null);
		return true;
	}

	protected void localRegister() throws ServiceNotAvailableException {
		getAlarmHandler().register();
	}

	public void start() throws RemoteException, PermissionException {
		getLogger().finer("Starting alarm server by request");
		// Both subscribers are added before start() is called on the notification server, so they
		// are in place when it begins delivering.
		NotificationServer.instance().subscribe(new NotificationSubscriber(getAlarmHandler()));
		NotificationServer.instance().subscribe(new NotificationLog());
		NotificationServer.instance().start();
	}

	public void notifyUpdate() throws Exception {
		// config is inherited from NodeImpl; the saved loggers come from its LoggerProfile.
		LoggerProfile profile = config.getProfile(LoggerProfile.class);
		LoggerFactory.saveLoggers(profile);
		LoggerFactory.updateTreeString(null);
	}

	protected void localCleanup() {
		try {
			// Passing false does not wait for the handler to terminate; a PermissionException is
			// only logged, so cleanup never fails on it.
			stop(false);
		} catch (PermissionException e) {
			getLogger().log(Level.WARNING, "Failed to unlock", e);
		} 
	}

	protected NodeConfiguration getNodeConfiguration() throws ServiceNotAvailableException, java.lang.Exception {
		return new NodeConfiguration(Services.getModel(), 3, this);
	}

	public void stop(boolean doWaitForTermination) throws PermissionException {
		getLogger().finer("Stopping alarm server by request");
		// The notification source is terminated first, then the handler it feeds.
		NotificationServer.instance().terminate();
		getAlarmHandler().terminate(doWaitForTermination);
	}

	public List<Alarm> getActiveAlarmList() throws java.rmi.RemoteException {
		return getAlarmHandler().getActiveAlarmList();
	}

	public void acknowledgeAlarm(int theAlarmId, java.lang.String theSource) throws java.rmi.RemoteException {
		// The handler alone decides the boolean outcome, given the user name and the local VM id;
		// success and failure each raise one event keyed by the alarm id as text.
		if (getAlarmHandler().acknowledge(theAlarmId, theSource, getUser(), Services.getLocalVMId())) {
			Services.raise(new UserEvent(UserEventConstants.Action.ACKNOWLEDGE_ALARM, String.valueOf(theAlarmId),
					UserEventConstants.Outcome.SUCCESS, "Successfully acknowledged alarm.", getName()));
		} else {
			Services.raise(new UserEvent(UserEventConstants.Action.ACKNOWLEDGE_ALARM, String.valueOf(theAlarmId),
					UserEventConstants.Outcome.FAILURE, "Failed to acknowledge alarm.", getName()));
		}
	}

	public void ceaseAlarm(cmg.mgmt.alarm.Alarm theAlarm, java.lang.String theSource) throws java.rmi.RemoteException {
		// The outcome comes from the handler's cease result; the alarm id is read from the passed
		// Alarm for the event.
		if (getAlarmHandler().cease(theAlarm, theSource, getUser(), Services.getLocalVMId())) {
			Services.raise(new UserEvent(UserEventConstants.Action.ACKNOWLEDGE_ALARM, String.valueOf(theAlarm
					.getAlarmId()), UserEventConstants.Outcome.SUCCESS, "Successfully ceased alarm.", getName()));
		} else {
			Services.raise(new UserEvent(UserEventConstants.Action.ACKNOWLEDGE_ALARM, String.valueOf(theAlarm
					.getAlarmId()), UserEventConstants.Outcome.FAILURE, "Failed to cease alarm.", getName()));
		}
	}

	private String getUser() {
		// Falls back to "Indeterminate" when no user is set on Services.
		return null != Services.user ? Services.user.getName() : "Indeterminate";
	}

	public AlarmHandler getAlarmHandler() {
		return myAlarmHandler;
	}
}
