/*
 * Runs the PerformanceMonitor instances of one server instance each time execute is called. Each
 * value goes into a PerformanceMonitorRecord and into a name-to-value table. After the loop the
 * task sends the records and then a server information record to the manager as two event
 * messages, and afterwards updates its timing statistics and next planned execution time.
 * addMonitor and removeMonitor change the list between runs, and only execute is synchronized.
 */
package cmg.services.performancemonitor;

import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.services.Services;
import cmg.util.SchedulableTask;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.performancemonitor.PerformanceMonitorRecord;
import com.ericsson.cm.common.performancemonitor.PerformanceMonitorServerInfoEvent;
import com.ericsson.cm.common.performancemonitor.ServerInformationRecord;
import com.ericsson.cm.common.performancemonitor.event.PerformanceMonitorEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceMonitorTask extends SchedulableTask {

	private ArrayList<PerformanceMonitor> performanceMonitors;
	/**
	 * Milliseconds: the constructor and setUpdateFrequency multiply their argument by 1000, so 5
	 * becomes 5000.
	 */
	private long timeInterval = 0;
	private long nextExecTime;
	private String serverName;
	private String serverInstanceId;
	/**
	 * execTime is the last run's duration in ms, averageExecTime is the sum of all run durations,
	 * and execTimes counts completed runs.
	 */
	private long execTime, averageExecTime, execTimes;
	private Logger myLogger;
	private PerformanceMonitorController cont = null;
	/**
	 * Latest value per counter name as a string, Undefined until the first run reads it.
	 */
	private Hashtable<String, String> htCounterAVP = new Hashtable<String, String>();


	public PerformanceMonitorTask(String serverInstanceId, long updateFrequency) {
		performanceMonitors = new ArrayList<PerformanceMonitor>();

		serverName = Services.getLocalNode().getIdentifier();
		this.serverInstanceId = serverInstanceId;

		cont = PerformanceMonitorControllerImpl.getInstance();

		execTimes = 0;
		averageExecTime = 0;
		execTime = 0;
		timeInterval = updateFrequency * 1000;

		myLogger = getLogger();
		myLogger.log(Level.INFO, "PerformanceMonitorTask initialized...");
	}

	public Logger getLogger() {
		return LoggerFactory.createLogger("business.cmg.services.PerformanceMonitorTask");
	}

	public String getServerInstanceId() {
		return serverInstanceId;
	}

	public synchronized void execute() {
		long timeStamp = System.currentTimeMillis();
		ServerInformationRecord serverInfoRecord = null;
		ArrayList<PerformanceMonitorRecord> performanceMonitorRecord = new ArrayList<PerformanceMonitorRecord>();

		myLogger.log(Level.INFO, "fetching counter information for server : " + this.serverName + " serverInstanceId : "
				+ this.serverInstanceId);

		/*
		 * Get all the server information that is to be sent with each execution
		 * of the PM task.
		 */
		serverInfoRecord = new ServerInformationRecord(serverName, serverInstanceId, cont.getServerInformation());

		/* Perform the PM task defined in this PerformanceMonitorTask */
		Object[] monitors = performanceMonitors.toArray();

		// Only the first NetworkPM in a run calls initialize, which refreshes the NIC counters;
		// later NetworkPMs read the same refreshed data.
		boolean nicCardFlag = false;
		try {

			for (int i = 0; i < monitors.length; ++i) {
				PerformanceMonitor pm = null;
				try {
					pm = (PerformanceMonitor) monitors[i];

					/*
					 * initialize() specially for NIC card counters
					 */
					if (pm instanceof NetworkPM && !nicCardFlag) {
						pm.initialize();
						nicCardFlag = true;
					}

					// Both shown subclasses catch their own failures and return 0.0 with
					// METHOD_ERROR, so such a monitor still gets a record; an exception reaching
					// the catch below drops only that monitor's record.
					double val = pm.getData();

					htCounterAVP.put(pm.getName(), String.valueOf(val));

					performanceMonitorRecord.add(new PerformanceMonitorRecord(serverName, serverInstanceId, pm.getName(),
							val, timeStamp, pm.getErrorCode()));
				} catch (Exception e) {
					myLogger.log(
							Level.SEVERE,
							"Counter Expression can not be evaluated. ServerName : " + pm.getServerName()
									+ ", PM instance id : " + serverInstanceId + ", Counter Name : " + pm.getName()
									+ ", ErrorCode : " + pm.getErrorCode()
									+ ", Exception cause : " + e.getCause());
				}
			}

			/* Send the performance monitor records to the manager */
			sendPMTaskEventToManager(performanceMonitorRecord);
			// Send server information as performance monitor event.
			MM_Message pmServerInfoEventRequest = MessageFactory.createEventMessage();
			pmServerInfoEventRequest.setBody(new PerformanceMonitorServerInfoEvent(serverInfoRecord));
			ManagerResponseHandler.getInstance().sendCommandReply(pmServerInfoEventRequest);
			// The duration includes both sends; if anything in this block throws, the statistics
			// and nextExecTime keep their previous values.
			execTime = (System.currentTimeMillis() - timeStamp);
			averageExecTime += execTime;
			++execTimes;
			nextExecTime = System.currentTimeMillis() + timeInterval;
		} catch (Exception e) {
			myLogger.log(Level.SEVERE, "Error while fetching server information : " + e.toString(), e);
		}
	}

	/**
	 * Send the perfomance monitor event to the Manager.
	 *
	 * @param performanceMonitorRecord
	 *            list of PerformanceMonitorRecord
	 */
	private void sendPMTaskEventToManager(ArrayList<PerformanceMonitorRecord> performanceMonitorRecord) {
		PerformanceMonitorEvent event = new PerformanceMonitorEvent(performanceMonitorRecord);
		MM_Message pmTaskEventRequest = MessageFactory.createEventMessage();
		pmTaskEventRequest.setBody(event);

		ManagerResponseHandler.getInstance().sendCommandReply(pmTaskEventRequest);
	}

	/* Add the PM and mark its value as undefined until it has been read. */
	public void addMonitor(PerformanceMonitor pm) {
		// A duplicate name is still added; both monitors are evaluated and share one table entry.
		myLogger.log(Level.INFO, "Adding counter name : " + pm.getName());
		performanceMonitors.add(pm);
		htCounterAVP.put(pm.getName(), "Undefined");
	}

	public int removeMonitor(String name) {
		myLogger.log(Level.INFO, "Removing counter name : " + name);
		// Only the first match is removed, and returning straight after the removal ends the loop
		// before the list is iterated again. The result is the remaining count, or 0 when nothing
		// matched.
		for (PerformanceMonitor pm : performanceMonitors)
			if (pm.getName().equals(name)){
				performanceMonitors.remove(pm);
				htCounterAVP.remove(name);
				return performanceMonitors.size();
			}
		return 0;
	}

	public void removeAllMonitors() {
		myLogger.log(Level.INFO, "Removing all counters from server : " + serverName);
		// Only the list is replaced; htCounterAVP keeps its entries.
		performanceMonitors = new ArrayList<PerformanceMonitor>();
	}

	/**
	 * Returns the live table, which the next execute updates.
	 */
	public Hashtable<String, String> getMonitorAVP() {
		return htCounterAVP;
	}

	public long getUpdateFrequency() {

		return timeInterval;

	}

	public void setUpdateFrequency(long time) {
		timeInterval = time * 1000;
	}

	public boolean isCustomCounter(String counterName) {
		try {
			Object[] monitors = performanceMonitors.toArray();

			for (int i = 0; i < monitors.length; ++i) {
				PerformanceMonitor pm = null;
				try {
					pm = (PerformanceMonitor) monitors[i];
					// The first monitor with this name decides, and no match gives false.
					if (pm.getName().equals(counterName))
						return pm.isCustomCounter();
				} catch (Exception e) {
					continue;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public long getExecTime() {
		return execTime;
	}

	public long getAverageExecTime() {
		if (execTimes == 0)
			return 0;
		// Integer division: runs of 120, 130 and 135 ms sum to 385 and give 128.
		return averageExecTime / execTimes;
	}

	public int getNrOfActiveMonitors() {
		return performanceMonitors.size();
	}

	public boolean containsMonitor(String counterName) {
		for (PerformanceMonitor pm : performanceMonitors)
			if (pm.getName().equals(counterName))
				return true;
		return false;

	}

	public long getNextPlannedExecTime() {
		// Zero until the first run that completes without an exception.
		return nextExecTime;
	}
}
