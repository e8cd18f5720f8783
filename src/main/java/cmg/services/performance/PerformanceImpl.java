/*
 * Collects performance data on a timer and appends it to hourly log files in the performance
 * folder under the var path. startPerformanceCollecting replaces any running
 * PerformanceCounterChecker with a new one that is registered with Scheduler and aligned by
 * getStartTime to the next interval boundary; stopPerformanceCollecting unregisters it. Each run
 * of the checker recomputes throughput counters, refreshes counter values, and then writes
 * counter, meter and per-server monitor rows. The started flag, interval and counter group are
 * saved in the GeneralManagerProfile, and the constructor reads them back to resume collecting.
 * The checker and the start/stop methods share htserverPMsListMap, while performanceErrorSent
 * throttles error notifications.
 */
package cmg.services.performance;

import cmg.services.ConfigurableNode;
import cmg.services.Services;
import cmg.services.config.GeneralManagerProfile;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.performancemonitor.PerformanceMonitor;
import cmg.services.performancemonitor.PerformanceMonitorController;
import cmg.services.security.SecureRemoteObject;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceImpl extends SecureRemoteObject implements Performance {
	private static final String LOGGER_NAMESPACE = "module.Performance Management.Counter Collector";
	private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
	/**
	 * Holds the monitor instances created from each server's predefined monitor list, keyed by
	 * server identifier. A checker's constructor fills it. It is cleared whenever a checker is
	 * removed, because getPMClass appends to an existing list and a restart would otherwise
	 * duplicate every monitor.
	 */
	private final Map<String, ArrayList<PerformanceMonitor>> htserverPMsListMap = new Hashtable<String, ArrayList<PerformanceMonitor>>();
	private PerformanceCounterChecker performanceCounterChecker;
	/**
	 * Holds every log file. Each write creates it with a single-level mkdir if it is missing.
	 */
	private static final String varDirectory = Services.getVarPath() + File.separator + "performance";
	/**
	 * These interval values, in milliseconds, are the only ones getStartTime aligns to a boundary.
	 * Any other interval starts on a five-minute boundary but still repeats at its own length.
	 */
	private static final long VALID_TIMEINTERVAL_FIVE_MIN = 5 * 60 * 1000; //5 min
	private static final long VALID_TIMEINTERVAL_FIFTEEN_MIN = 15 * 60 * 1000; //15 min
	private static final long VALID_TIMEINTERVAL_THIRTY_MIN = 30 * 60 * 1000; //30 min
	private static final long VALID_TIMEINTERVAL_SIXTY_MIN = 60 * 60 * 1000; //60 min
	private static final long VALID_TIMEINTERVAL_FOR_TEST_ONLY = 10 * 1000; //10 sec
	/**
	 * Formats the timestamp column of each row. File names use a separate hour-resolution pattern,
	 * so each file covers one hour.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private GeneralManagerProfile generalManagerProfile;
	/**
	 * The constructor overwrites this from the profile. Changing it only affects the next start,
	 * because a running checker keeps its own copy in timeInterval.
	 */
	private long collectingInterval = VALID_TIMEINTERVAL_FIVE_MIN;
	/**
	 * Refreshed from the profile only in collectingStarted(). The parameter of the same name in
	 * updateProfile shadows this field and does not change it.
	 */
	private boolean collectingStarted;
	/**
	 * Set after one INTCOM_PERFORMANCE notification goes out. Further error notifications are
	 * suppressed until a cease notification resets it.
	 */
	private boolean performanceErrorSent;

	/**
	 * Creates the performance service and resumes collecting if the profile says it was started.
	 * @param profile the stored performance settings, may be null
	 * @throws ServiceNotAvailableException
	 */
	public PerformanceImpl(GeneralManagerProfile profile) throws RemoteException, ServiceNotAvailableException {
		generalManagerProfile = profile;

		if(generalManagerProfile != null) {
			boolean isStarted = generalManagerProfile.performanceToolIsStarted.getBooleanValue();
			if(isStarted == true) {
				// The profile stores the interval as an int in milliseconds. updateProfile writes
				// it back with the same int cast.
				this.collectingInterval = generalManagerProfile.performanceToolCollectingInterval.getIntValue();
				try {
					// If the restart fails, a notification is raised and construction still
					// completes.
					this.startPerformanceCollecting(generalManagerProfile.performanceToolCounterGroup.getValueAsString());
				} catch(RemoteException e) {
					sendNotification(NotificationId.INTCOM_PERFORMANCE, "Unable to start performance collection.");

				}
			}
		}
	}

	@Override
	public void startPerformanceCollecting(String counterGroup) throws RemoteException {

		// The start time is computed before the group is checked but is only used when the group
		// is accepted.
		long startTime = getStartTime(collectingInterval);
		// Only this exact group string starts collecting. Any other string marks the profile as
		// stopped and raises an error notification, and an already running checker stays
		// scheduled.
		if(counterGroup.equals("Front-end and Back-end")) {
			// Sending cease first resets performanceErrorSent, so an error after this restart is
			// reported again.
			sendNotification(NotificationId.INTCOM_PERFORMANCE_CEASE, "");
			if(performanceCounterChecker != null) {
				// The old task is unscheduled and the map cleared before the new checker's
				// constructor refills the map; reversing this order would wipe the new monitors.
				Scheduler.remove(performanceCounterChecker);
				htserverPMsListMap.clear();
			}
			performanceCounterChecker = new PerformanceCounterChecker(startTime, collectingInterval);
			Scheduler.add(performanceCounterChecker);
			updateProfile(true, "Front-end and Back-end");
			return;
		}
		updateProfile(false, "");
		sendNotification(NotificationId.INTCOM_PERFORMANCE, "Invalid type of performance collecting. Wrong counter group is selected.");
	}

	@Override
	public void stopPerformanceCollecting() throws RemoteException {
		// When nothing is running there is nothing to unschedule, but the profile is still saved
		// as stopped.
		if(performanceCounterChecker != null) {
			Scheduler.remove(performanceCounterChecker);
			performanceCounterChecker = null;
			htserverPMsListMap.clear();
		}
		updateProfile(false, "");
	}

	/**
	 * Writes the flag, interval and group into the profile and saves it through the manager. Each
	 * failure raises one throttled notification. With a null profile nothing is persisted.
	 */
	private void updateProfile(boolean collectingStarted, String counterGroup) {
		if(generalManagerProfile != null) {
			generalManagerProfile.performanceToolIsStarted.setBooleanValue(collectingStarted);
			// The int cast holds intervals up to about 24.8 days in milliseconds.
			generalManagerProfile.performanceToolCollectingInterval.setIntValue((int) collectingInterval);
			try {
				generalManagerProfile.performanceToolCounterGroup.setValueAsString(counterGroup);
			} catch(SetPropertyValueException e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Error occured while saving the Performance settings. Unable to set property values.");
			}
			try {
				Services.getManager().getSystemSettings().savePerformanceProfile(generalManagerProfile);
			} catch(RemoteException e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Error occured while saving the Performance settings.");
			} catch(Exception e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Error occured while saving the Performance settings.");
			}
		}
	}

	/**
	 * @return true when PerformanceTool is started
	 */
	@Override
	public boolean collectingStarted() throws RemoteException {
		if(generalManagerProfile != null) {
			collectingStarted = generalManagerProfile.performanceToolIsStarted.getBooleanValue();
		}
		return collectingStarted;
	}

	@Override
	public long getCollectingInterval() throws RemoteException {
		return collectingInterval;
	}

	@Override
	public void setCollectingInterval(long newTimeInterval) throws RemoteException {
		// The value is not validated. An unlisted value still falls back to five-minute alignment
		// in getStartTime.
		this.collectingInterval = newTimeInterval;
	}

	/*
	 * Calculate start time in millis for PerformanceCounter,
	 * aligned to the next boundary of the interval (5, 15, 30 or 60 minutes, or 10 seconds for testing)
	 */
	private static long getStartTime(long timeInterval) {
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.MINUTE);
		int seconds = now.get(Calendar.SECOND);

		// Example with the five-minute interval at 12:07:40: the seconds left are 60-40=20 and the
		// minutes left are 4-7%5=2, so (2*60+20)*1000 ms reaches 12:10:00. At 12:10:00 the seconds
		// left are 60, so the next start is 12:15:00 and the result is never zero. Milliseconds of
		// now are kept.
		int nextValidSeconds = 60 - seconds;
		int nextValidMinutes; // Whole minutes left until the next interval boundary

		if(timeInterval == VALID_TIMEINTERVAL_FIVE_MIN) {
			nextValidMinutes = (4 - minutes % 5);
		} else if(timeInterval == VALID_TIMEINTERVAL_FIFTEEN_MIN) {
			nextValidMinutes = (14 - minutes % 15);
		} else if(timeInterval == VALID_TIMEINTERVAL_THIRTY_MIN) {
			nextValidMinutes = (29 - minutes % 30);
		} else if(timeInterval == VALID_TIMEINTERVAL_SIXTY_MIN) {
			nextValidMinutes = (59 - minutes % 60);
		} else if(timeInterval == VALID_TIMEINTERVAL_FOR_TEST_ONLY) {
			// Example with the test interval at second 37: 10-37%10 gives 3 seconds to the next
			// ten-second mark.
			nextValidSeconds = (10 - seconds % 10);
			if(nextValidSeconds == 0) {
				nextValidSeconds = 10;
			}
			nextValidMinutes = 0;
		} else { // Default then is 5 min interval
			nextValidMinutes = (4 - minutes % 5);
		}
		return now.getTimeInMillis() + ((nextValidMinutes * 60 + nextValidSeconds) * 1000);
	}

	/**
	 * Wrapper around services notification, to only send one notification in case of problems while logging counters to file
	 * @param id
	 * @param text
	 */
	void sendNotification(int id, String text) {
		// Error notifications go out once until ceased, and a cease goes out only after an error
		// was sent. All other ids are always forwarded.
		if(id == NotificationId.INTCOM_PERFORMANCE) {
			if(!performanceErrorSent) {
				Services.notify(id, text);
				performanceErrorSent = true;
			}
		} else if(id == NotificationId.INTCOM_PERFORMANCE_CEASE) {
			if(performanceErrorSent) {
				Services.notify(id);
				performanceErrorSent = false;
			}
		} else {
			Services.notify(id, text);
		}
	}

	/**
	 * Scheduled task whose constructor builds the per-server monitors and sets the first run time
	 * in execTime. The scheduler reads execTime through getNextPlannedExecTime, and execute
	 * advances it after every run.
	 */
	class PerformanceCounterChecker extends SchedulableTask {

		private long execTime;
		private final long timeInterval;

		PerformanceCounterChecker(long startTime, long newTimeInterval) {
			timeInterval = newTimeInterval;
			try {
				// A failure here is only logged, and the checker is still scheduled with whatever
				// monitors were created.
				addAllPreDefinedCounters();
			} catch(Exception e) {
				myLogger.severe("Can not get predefined counter(s). Exception received : " + e.getMessage());
			}
			// Just make sure the startTime is not already passed.
			if(System.currentTimeMillis() < startTime) {
				execTime = startTime;
			} else {
				// If the aligned start has already passed, the first run is placed one full
				// interval from now.
				execTime = System.currentTimeMillis() + timeInterval;
			}

		}

		/**
		 * Walks every configurable node and creates one monitor per predefined entry. An exception
		 * stops only the current server's remaining monitors and is logged with its name.
		 */
		private void addAllPreDefinedCounters() throws RemoteException {

			Hashtable<String, PerformanceMonitorController> htServerMap = new Hashtable<String, PerformanceMonitorController>();

			try {
				for(Node n : Services.getNodes()) {
					if(n instanceof ConfigurableNode) {
						synchronized(this) {
							String serverName = null;
							try {
								serverName = ((ConfigurableNode) n).getIdentifier(); // Could get RemoteException
								htServerMap.put(serverName, ((ConfigurableNode) n)
										.getPerformanceMonitorController());
								LinkedHashMap<String,String[]> allMonitors = ((ConfigurableNode) n).getPerformanceMonitorController().getPredefinedPerformanceMonitors();
								if(allMonitors != null) {
									for(Entry<String, String[]> monitorEntry : allMonitors.entrySet()) {
										String[] availableMonitorStrings = monitorEntry.getValue();
										// Each value array must hold at least five entries. Index
										// 2 is the class to instantiate, and indexes 3 and 4 go to
										// setInformation. A shorter array throws and ends that
										// server's loop through the catch below.
										PerformanceMonitor pm = getPMClass(serverName, monitorEntry.getKey(), availableMonitorStrings[2]);
										pm.setInformation(monitorEntry.getKey(), availableMonitorStrings[3], availableMonitorStrings[4]);
									}
								}
							} catch(Exception e) {
								myLogger.severe("Can not add predefined counters for server : "
										+ serverName + ", Exception received : " + e.getMessage());
							}
						}
					}
				}
			} catch(ServiceNotAvailableException e1) {
				e1.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		private PerformanceMonitor getPMClass(String serverName, String monitorName, String className) throws RemoteException {
			Class<?> c = getPmClass(className);
			try {
				ArrayList<PerformanceMonitor> pmList = htserverPMsListMap.get(serverName);
				if(pmList == null) {
					pmList = new ArrayList<PerformanceMonitor>();
				}

				// The class needs an accessible no-argument constructor and must implement
				// PerformanceMonitor. Otherwise the cast or the creation fails and is wrapped
				// below.
				PerformanceMonitor pmClass = (PerformanceMonitor) c.newInstance();
				pmList.add(pmClass);
				htserverPMsListMap.put(serverName, pmList);
				return pmClass; // A special PM class will be returned
			} catch(Exception e) {
				throw new RemoteException("Class creation exception : " + e.getMessage());
			}
		}

		private Class<?> getPmClass(String className) throws RemoteException {
			try {
				return (Class<?>) Class.forName(className);
			} catch(ClassNotFoundException e) {
				throw new RemoteException("Class not found : " + e.getMessage());
			}
		}

		@Override
		public void execute() {
			try {
				updateThroughPutCounters();
				Services.updateCounterValues();

				saveCountersToFile();
				saveMetersToFile();
				saveServerInformation();
			} catch(ServiceNotAvailableException e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Unable to update the performance.");
			}
			// The next time is counted from the planned time, not from now, so runs stay on
			// interval boundaries even when a run is slow or fails.
			execTime += timeInterval;

		}

		@Override
		public long getNextPlannedExecTime() {
			return execTime;
		}

		/**
		 * One serverInfo file per hour, appended to by every run. The row timestamp comes from a
		 * second clock read, so a run at an hour change can stamp a row with the next hour.
		 */
		private void saveServerInformation() {
			SimpleDateFormat countersDateFormat = new SimpleDateFormat("yyyyMMddHH");
			String timeStamp = countersDateFormat.format(new Date());
			String filename = varDirectory + File.separator + "serverInfo_" + timeStamp + ".log";
			timeStamp = dateFormat.format(new Date());
			File dir = new File(varDirectory);

			if(!dir.exists()) {
				// mkdir creates only the last folder. If the var path itself is missing, opening
				// the file fails and is logged by the writer.
				dir.mkdir();
			}

			writeServerInformation(filename, timeStamp);
		}

		/**
		 * Each configurable node with monitors opens the file in append mode, collects rows of
		 * timestamp, host, server, monitor name and data, and writes them at once. A failing
		 * monitor is logged and skipped. Any other exception ends the loop for all remaining
		 * nodes.
		 */
		private void writeServerInformation(String fileName, String timeStamp) {
			try {

				for(Node node : Services.getNodes()) {
					if(node instanceof ConfigurableNode) {
						String serverName = node.getIdentifier();
						String hostName = node.getHost();

						List<PerformanceMonitor> pmList = htserverPMsListMap.get(serverName);
						if(pmList != null && pmList.size() != 0) {
							myLogger.finer("Opening serverinfo file for writing: " + fileName + " ...");
							FileOutputStream fos = new FileOutputStream(fileName, true); //$NON-NLS-1$
							PrintWriter printWriter = new PrintWriter(fos, true);
							StringBuilder buff = new StringBuilder();

							for(PerformanceMonitor pm : pmList) {
								try {
									buff.append(timeStamp).append(",").append(hostName).append(",").append(serverName).append(",").append(pm.getName()).append(",").append(pm.getData()).append("\n");
								} catch(Exception e) {
									myLogger.log(Level.SEVERE, "Server information could not be logged. ServerName : " + pm.getServerName() +
											", Counter Name : " + pm.getName() + ", Exception : " + e.getCause());
								}
							}
							// The buffer already ends with a newline, so println leaves one empty
							// line after each server's block.
							printWriter.println(buff);
							printWriter.close();
							fos.close();

							myLogger.finer("Successfully wrote counters to performance file: " + fileName);
						}
					}
				}
			} catch(Exception e) {
				myLogger.log(Level.SEVERE, "Error while writing server information to log file : " + fileName +
						" Exception received : " + e.toString(), e);
			}
		}

		/**
		 * Append all counter values to the hourly counters log file.
		 */
		private void saveCountersToFile() {
			// Writes one row per registered counter as timestamp, node, component, activity, type,
			// counter name and value.
			String filename = null; //$NON-NLS-1$

			SimpleDateFormat countersDateFormat = new SimpleDateFormat("yyyyMMddHH");
			
			String timeStamp = countersDateFormat.format(new Date());
			filename = varDirectory + File.separator + "counters_" + timeStamp + ".log"; //$NON-NLS-1$
			timeStamp = dateFormat.format(new Date());

			File dir = new File(varDirectory); //$NON-NLS-1$

			if(!dir.exists()) {
				dir.mkdir();
			}

			try {
				myLogger.finer("Opening performance file for writing: " + filename + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
				FileOutputStream fos = new FileOutputStream(filename, true); //$NON-NLS-1$
				PrintWriter printWriter = new PrintWriter(fos, true);
				
				for(Counter counter : CounterHandler.getInstance().getCounters()) {
					StringBuilder lineHeader = new StringBuilder();
					lineHeader.append(timeStamp).append(",").append(counter.getNodeId()).append(",").append(counter.getComponentId()).append(",");
					String activityId = counter.getActivityId();
					// Only the part before the first slash is kept, so an activity id "act1/sub"
					// becomes "act1".
					int index = activityId.indexOf("/");
					if(index == -1) {
						lineHeader.append(activityId);
					} else {
						lineHeader.append(activityId.substring(0, index));
					}
					lineHeader.append(",");
					String activityType = counter.getActivityType();
					// A null type leaves an empty field so the column count stays the same.
					if (activityType != null) {
						lineHeader.append(activityType);
					}
					lineHeader.append(",").append(counter.getCounterId().getCounterName()).append(",").append(counter.getValue());
					                             
                    printWriter.println(lineHeader);
				}
				printWriter.close();
				fos.close();
				myLogger.finer("Successfully wrote counters to performance file: " + filename); //$NON-NLS-1$

			} catch(FileNotFoundException e) {
				// Both failures also raise a notification, which is throttled to one until a
				// cease.
				myLogger.severe("File not found: " + filename); //$NON-NLS-1$
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Error while writing to the performance logging file: " + filename + ". File not found.");
			} catch(IOException e) {
				myLogger.severe("Problem with writing counters to performance file: " + filename); //$NON-NLS-1$
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Unable to write to the performance logging file " + filename);
			}
		}

		/**
		 * Get value for the specific meter from all activities and write throughput values to performance log file.
		 */
		private void saveMetersToFile() {
			// Writes one row per meter of every configuration on every configurable node:
			// timestamp, host, node id, the outer owner-map key, meter name and snapshot. The same
			// builder is cleared and reused for each row.
			SimpleDateFormat countersDateFormat = new SimpleDateFormat("yyyyMMddHH");
			String timeStamp = countersDateFormat.format(new Date(System.currentTimeMillis()));
			String filename = varDirectory + File.separator + "meters_" + timeStamp
					+ ".log";

			timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

			File dir = new File(varDirectory); 

			if(!dir.exists()) {
				dir.mkdir();
			}

			try {
				FileOutputStream fos = new FileOutputStream(filename, true);
				PrintWriter printWriter = new PrintWriter(fos, true);
				
				StringBuilder lineHeader= new StringBuilder(); //$NON-NLS-1$

				try {
				for(Node node : Services.getNodes()) {
					if(node instanceof ConfigurableNode) {
						try {
							ConfigurableNode cnode = (ConfigurableNode) node;
							for (Configuration configuration : cnode.getConfigurations())
							{
								Map<String, Map<String, MeterStatisticsHolder>> meters = cnode.getMetersByOwner(configuration.getConfigId());	
								// Configurations without meters are skipped.
								if (meters == null)
								{
									continue;
								}
								for (Map.Entry<String, Map<String, MeterStatisticsHolder>> flowEntry 
										: meters.entrySet()) 
								{
									for (MeterStatisticsHolder stat : flowEntry.getValue().values())
									{
										lineHeader.delete(0, lineHeader.length());
										lineHeader.append(timeStamp)
											.append(',').append(cnode.getHost())
											.append(',').append(cnode.getIdentifier())
											.append(',').append(flowEntry.getKey())
											.append(',').append(stat.getName())
											.append(',').append(stat.getSnapshot());
										printWriter.println(lineHeader);
									}
								}
					
							}
						} catch(RemoteException e) {
							// A remote failure on one node is reported and the loop moves on to
							// the next node.
							sendNotification(NotificationId.INTCOM_PERFORMANCE, "Failed to get throughput meters from activity.");
						}
					}
				}
				} finally {
					// The finally block closes the file even when getNodes throws, and the outer
					// catch then reports it.
					printWriter.close();
					fos.close();
				}
			} catch(FileNotFoundException e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Error while writing to the performance logging file: " + filename + ". File not found.");
			} catch(IOException e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Unable to write to the performance logging file " + filename);
			} catch(ServiceNotAvailableException e) {
				sendNotification(NotificationId.INTCOM_PERFORMANCE, "Unable to write to the performance logging file " + filename);
			}
		}

	}

	/**
	 * For each formula from the license handler, every configurable node is asked to compute that
	 * throughput counter, but only if licenseExists accepts its key. Without a monitoring counter
	 * map nothing is computed. Failures are logged, not rethrown.
	 */
	private void updateThroughPutCounters() {
		try {
			Map<String, String> throughPutCounter = Services.getLicenseHandler()
					.getThroughPutCounterFormula();
			Map<String, String> monitoringThruputCounters = Services.getMonitoringThroughputCounters();
			if(monitoringThruputCounters == null) {
				return;
			}
			for (Entry<String, String> counterEntry : throughPutCounter.entrySet()) {
				if(licenseExists(counterEntry.getKey(), monitoringThruputCounters)){
					for (Node node : Services.getNodes()) {
						if (node instanceof ConfigurableNode) {
							ConfigurableNode cnode = (ConfigurableNode) node;
							cnode.getThroughputCounterValue(counterEntry.getKey(), counterEntry.getValue(), monitoringThruputCounters);
						}
					}
				}
			}
		} catch (ServiceNotAvailableException e) {
			myLogger.log(Level.SEVERE, "Could not get nodes from the registry. " + e.getMessage());
		} catch (RemoteException e) {
			myLogger.log(Level.SEVERE, "Unable to get ThroughPutCounter from registry");
		}
	}
	
	/**
	 * Returns true at the first entry that matches. Example: key "X" with counters {"K1":"X"} is
	 * true if a licence value exists for "K1".
	 */
	private boolean licenseExists(String key, Map<String, String> counters) throws ServiceNotAvailableException {
		for (Entry<String, String> cxcEntry : counters.entrySet()) {
			if(isLicense(key, cxcEntry)) return true;
		}
		return false;
	}

	private boolean isLicense(String key, Entry<String, String> cxcEntry) throws ServiceNotAvailableException {
		// Because of the && order, the licence is looked up only for entries whose value equals
		// the key.
		return key.equals(cxcEntry.getValue()) && null != Services.getLicenceKeyValue(cxcEntry.getKey());
	}

}
