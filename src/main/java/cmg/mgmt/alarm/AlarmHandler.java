package cmg.mgmt.alarm;

import cmg.mgmt.alarm.event.AlarmEvent;
import cmg.mgmt.alarm.event.AlarmHandlerFilter;
import cmg.mgmt.alarm.event.AlarmHandlerMonitor;
import cmg.mgmt.alarm.event.AlarmHandlerStartEvent;
import cmg.mgmt.notification.Notification;
import cmg.services.Services;
import cmg.services.event.monitor.EventMonitor;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The handler of notifications.
 * 
 */
public class AlarmHandler {

	static public final String ALARMLIST_FILE_NAME = "ActiveAlarmList.alarm";

	private static final String ALARM_DIRECTORY = Services.getVarPath() + File.separator + "alarm";

	private static final String ACTIVE_ALARMLIST_FILENAME = ALARM_DIRECTORY + File.separator + ALARMLIST_FILE_NAME;

	/**
	 * Active alarm list.
	 */
	private List<Alarm> activeAlarmList;

	private List<Alarm> configs;

	/**
	 * Active alarm list file.
	 */
	private File myActiveAlarmFile;

	/** Logger namespace for this class. */
	private static final String LOGGER_NAMESPACE = "module.Alarm Management.Alarm Handler";

	/** The name of the server this handler is running on. */
	private String myServerName;

	/** Event monitor. */
	private EventMonitor myMonitor = null;

	/** Alarm Agent. */
	private AlarmAgent myAgent;

	/** The logger used for logging during the lifetime of this object. */
	private Logger myLogger;

	/** 
	 * Indicates whether auto-ack functionality is enabled in this installation/node
	 */
	private boolean isAutoAckEnabled = false;
	
	/**
	 * This flag is static, so all handlers share it. register logs only when the connection state
	 * changes, not on every retry, and a failure before any success is not logged.
	 */
	private static boolean isManagerConnected = false;

	/**
	 * Initializes this object.
	 */
	public void initialize() {

		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

		// Initialize the alarm agent.
		myAgent = new DummyAgent(this, myLogger);

		myServerName = Services.getLocalNode().getIdentifier();

		// Create and initialize local alarm properties
		LocalAlarmProperties.getInstance().init(myServerName);

		// The file must be set before the active list is first read or saved, because both lock on
		// it.
		myActiveAlarmFile = new File(ACTIVE_ALARMLIST_FILENAME);

	}

	/**
	 * Terminate the alarm agent.
	 * 
	 * @param doWaitForTermination if true, this method will block till the agent terminates
	 */
	public void terminate(boolean doWaitForTermination) {
		// A failure to stop the agent is only logged at FINER and is not rethrown.
		try {
			myAgent.terminate(doWaitForTermination);
		} catch (AlarmAgentException e) {
			myLogger.log(Level.FINER, "AlarmHandler failed to terminate agent of type " + myAgent.getType(), e);
		}
	}

	/**
	 * Handle the received notification. Only configured alarm
	 * notifications are handled, others are ignored.
	 * 
	 * @param notification notification received
	 */
	public void processAlarm(Notification notification) {
		Alarm alarmTemplate;
		String source = "";
		// Check the notification id to see if it has been configured. Handle the
		// notification if so, otherwise ignore it.
		alarmTemplate = checkNotificationId(notification.getId());
		if (alarmTemplate != null) {
			source = notification.getStringValue("SenderId");
			// The placeholder keeps the source non-empty, because it is matched against the list
			// and persisted as a field.
			if (source.length() <= 0) {
				source = "Sender id not set";
			}
			// 2 marks a cease notification
			if (alarmTemplate.getRaiseAlarm() == AlarmUtilities.RaiseCease.CEASE_ALARM) {
				cease(alarmTemplate,source, "N/A", source);
			} else {
				Alarm alarm = null;

				// Check if the notification for the same alarm id and source address has already arrived
				alarm = getExistingAlarm(alarmTemplate.getAlarmId(), source);

				if (alarm == null) {

					// The notification has not been received. Create a new alarm.
					alarm = new Alarm(notification.getTimeStamp().getTime(), alarmTemplate.getAlarmId(), 
							notification.getId(), source,  alarmTemplate.getSeverity(), 
							1, alarmTemplate.getNotificationType(), alarmTemplate
							.getProbableCause(), alarmTemplate.getSpecificProblem(), LocalAlarmProperties
							.getInstance().getNextAlarmSeqNo(),
							mergeAdditionalText(notification, alarmTemplate.getAdditionalText()),
							mergeProposedRepairActionText(notification, alarmTemplate.getProposedRepairText()),
							alarmTemplate.getSpecificProblemNumber());
					alarm.setAlarmServer(myServerName);

					// Raise alarm event and record the abstract alarm to the agent
					Services.raise(new AlarmEvent(alarm));
					myAgent.raiseAlarm(alarm);
					getActiveAlarmList().add(alarm);

					// Save the active alarm list to a file
					saveActiveAlarmList();
					
					// Auto-ack runs after the save, and acknowledge saves again when it succeeds.
					if(isAutoAckEnabled) {
						acknowledge(alarmTemplate.getAlarmId(), source, "AutoAck", myServerName);
					}

				} else {

					// The notification for this alarm and the source address has been received previously. Just update some
					// of its information and raise an update alarm event.
					Alarm updatedAlarm = alarm;
					updatedAlarm.setNotificationId(notification.getId());
					updatedAlarm.setSeverity(alarmTemplate.getSeverity());
					updatedAlarm.setState(AlarmUtilities.State.RAISED, alarm.getState());
					updatedAlarm.setNotificationType(alarmTemplate.getNotificationType());
					updatedAlarm.setProbableCause(alarmTemplate.getProbableCause());
					updatedAlarm.setSpecificProblem(alarmTemplate.getSpecificProblem());
					updatedAlarm.setAlarmSeqNo(alarm.getAlarmSeqNo());
					updatedAlarm.setAdditionalText(mergeAdditionalText(notification, alarmTemplate.getAdditionalText()));
					updatedAlarm.setProposedRepairText(mergeProposedRepairActionText(notification, alarmTemplate.getProposedRepairText()));
					updatedAlarm.setSpecificProblemNumber(alarmTemplate.getSpecificProblemNumber());
					// A single space, not an empty string, is stored so the persisted field is
					// never empty. StringTokenizer drops empty tokens, so an empty field would
					// shift every later field when the list is read back. Clearing ack and cease
					// info means a re-raised alarm must be acknowledged and ceased again.
					updatedAlarm.setAckInfo(0L, " ", " ");
					updatedAlarm.setCeaseInfo(0L, " ", " ");
					updatedAlarm.setUpdateInfo(notification.getTimeStamp().getTime(), source, myServerName);
					updatedAlarm.setAlarmServer(myServerName);

					// Raise update alarm event, record the update abstract alarm to the alarm agent
					Services.raise(new AlarmEvent(updatedAlarm));
					myAgent.updateAlarm(updatedAlarm);
					// This is recorded only after the agent call, so the agent still sees the
					// previous state from before this update.
					updatedAlarm.setMyPreviousState(updatedAlarm.getState());

					// Replace the existing alarm in the list with the updated alarm
					getActiveAlarmList().set(getActiveAlarmList().indexOf(alarm), updatedAlarm);

					// Save the active alarm list to a file
					saveActiveAlarmList();
					
					// If auto-ack is enabled in this installation/node, then auto-ack the updated alarm
					if(isAutoAckEnabled) {
						acknowledge(alarmTemplate.getAlarmId(), source, "AutoAck", myServerName);
					}					

				}
			}
		}

	}
	
	/**
	 * The sender id comes first, then the notification text and the configured text, each joined
	 * by " # ". "nodeA", "disk full" and "check fan" give "nodeA # disk full # check fan".
	 */
	private String mergeAdditionalText(Notification notification, String configText) {
		String finalText = notification.getStringValue("SenderId");
		String orignalaText = notification.getStringValue("AdditionalText");
		if(orignalaText.length() > 0){
			finalText = finalText.concat(" # ").concat(orignalaText);
		}
		if(configText.length() > 0 )
		{
			finalText = finalText.concat(" # ").concat(configText);
		}
		return finalText;
	}
	/**
	 * Trimming after the separator drops its trailing space, so "restart" and "call support" give
	 * "restart #call support". Either part alone is returned trimmed.
	 */
	private String mergeProposedRepairActionText(Notification notification, String configText) {
		String finalText = "";
		String orignalText = notification.getStringValue("ProposedRepairAction");
		if(orignalText.length() > 0)
		{
			finalText = finalText.concat(orignalText).trim();
		}
		if( configText.length() > 0 )
		{
			if( finalText.length() > 0)
			{
				finalText = finalText.concat(" # ").trim();
			}
			finalText = finalText.concat(configText).trim();
		}
		return finalText.trim();
	}

	/**
	 * Acknowledge alarm
	 * 
	 * @param theAlarmId alarm id
	 * @param theSource alarm source address
	 * @param theUser acknowledge user
	 * @param theSystem acknowledge system
	 * @return true if the alarm is acknowledged successfully, otherwise false
	 */
	public boolean acknowledge(int theAlarmId, String theSource, String theUser, String theSystem) {
		boolean isSuccess = false;
		List<Alarm> alarmList = getActiveAlarmList(); 

		// Every matching entry is processed, and the result reflects the last match whose
		// transition was attempted.
		for (int i = 0; i < alarmList.size(); i++) {

			Alarm alarm = alarmList.get(i);
			if (alarm.getAlarmId() == theAlarmId && alarm.getSourceAddress().equals(theSource) && alarm.getState() != AlarmUtilities.State.ACKNOWLEDGED) {
				// An alarm is removed from the list once it is both acknowledged and ceased, and
				// state 4 marks that end. An alarm already acknowledged (state 2) is skipped.
				if (alarm.isCeased()) {

					// The alarm has been ceased, acknowledge and delete it.
					alarmList.remove(i);
					isSuccess = alarm.setState(AlarmUtilities.State.FINAL);

				} else {

					// The alarm has not been ceased yet.
					isSuccess = alarm.setState(AlarmUtilities.State.ACKNOWLEDGED);

				}
				if (isSuccess) {

					// If the state transition has been successful, do some cleaning work and raise an event.
					alarm.setAckInfo(System.currentTimeMillis(), theUser, theSystem);
					alarm.setUpdateInfo(System.currentTimeMillis(), theUser, theSystem);
					Services.raise(new AlarmEvent(alarm));
					myAgent.acknowledgeAlarm(alarm);
					saveActiveAlarmList();

				}

			}

		}
		return isSuccess;

	}

	/**
	 * Cease alarm
	 * 
	 * @param theAlarmId alarm id
	 * @param theSource alarm source address
	 * @param theUser cease user
	 * @param theSystem cease system
	 * @return true if the alarm is ceased successfully, otherwise false
	 */
	public boolean cease(int theAlarmId, String theSource, String theUser, String theSystem) {
		boolean isSuccess = false;
		List<Alarm> alarmList = getActiveAlarmList(); 

		for (int i = 0; i < alarmList.size(); i++) {

			Alarm alarm = alarmList.get(i);
			// This mirrors acknowledge. An alarm already ceased (state 3) is skipped, and one
			// already acknowledged is removed with state 4.
			if (alarm.getAlarmId() == theAlarmId && alarm.getSourceAddress().equals(theSource) && alarm.getState() != AlarmUtilities.State.CEASED) {
				if (alarm.isAcknowledged()) {

					// The alarm has been acknowledged, cease and delete it.
					alarmList.remove(i);
					isSuccess = alarm.setState(AlarmUtilities.State.FINAL);

				} else {

					// The alarm has not been acknowledged yet.
					isSuccess = alarm.setState(AlarmUtilities.State.CEASED);

				}
				if (isSuccess) {
					// If the state transition has been successful, do some cleaning work and raise an event.
					alarm.setCeaseInfo(System.currentTimeMillis(), theUser, theSystem);
					alarm.setUpdateInfo(System.currentTimeMillis(), theUser, theSystem);
					Services.raise(new AlarmEvent(alarm));
					myAgent.clearAlarm(alarm);
					saveActiveAlarmList();
				}

			}

		}
		return isSuccess;

	}
	/**
	 * Cease alarm
	 * 
	 * @param alarmRcvd the configured cease alarm
	 * @param theSource alarm source address
	 * @param theUser cease user
	 * @param theSystem cease system
	 * @return true if the alarm is ceased successfully, otherwise false
	 */
	public boolean cease(Alarm alarmRcvd, String theSource, String theUser, String theSystem) {
		boolean isSuccess = false;
		List<Alarm> alarmList = getActiveAlarmList(); 

		for (int i = 0; i < alarmList.size(); i++) {

			Alarm alarm = alarmList.get(i);
			// The cease template matches by alarm id, not notification id. Its notification id and
			// type are copied onto the ceased alarm.
			if (alarm.getAlarmId() == alarmRcvd.getAlarmId() && alarm.getSourceAddress().equals(theSource) && alarm.getState() != AlarmUtilities.State.CEASED) {
				if (alarm.isAcknowledged()) {

					// The alarm has been acknowledged, cease and delete it.
					alarmList.remove(i);
					isSuccess = alarm.setState(AlarmUtilities.State.FINAL);

				} else {

					// The alarm has not been acknowledged yet.
					isSuccess = alarm.setState(AlarmUtilities.State.CEASED);

				}
				if (isSuccess) {
					// If the state transition has been successful, do some cleaning work and raise an event.
					alarm.setCeaseInfo(System.currentTimeMillis(), theUser, theSystem);
					alarm.setUpdateInfo(System.currentTimeMillis(), theUser, theSystem);
					alarm.setNotificationId(alarmRcvd.getNotificationId());
					alarm.setNotificationType(alarmRcvd.getNotificationType());
					// An empty additional text in the cease template keeps the alarm's existing
					// text.
					if (!alarmRcvd.getAdditionalText().equalsIgnoreCase("")){
						alarm.setAdditionalText(alarmRcvd.getAdditionalText());
					}
					Services.raise(new AlarmEvent(alarm));
					myAgent.clearAlarm(alarm);
					saveActiveAlarmList();
				}

			}

		}
		return isSuccess;

	}
	/**
	 * Register the monitor of this handler in the Service and raise an alarm handler start event.
	 */
	public void register() {
		try {
			EventMonitor monitor = getMonitor();
			// Registration happens once, and later calls do nothing while the monitor stays
			// registered.
			if (monitor != null && !Services.isRegistered(monitor)) {
				Services.register(monitor, new AlarmHandlerFilter(), true);
				Services.raise(new AlarmHandlerStartEvent());
				
				if(!isManagerConnected) {
					isManagerConnected = true;
					myLogger.log(Level.FINER, "Registered a RMI monitor for the Alarm Server");
				}	
				
			}
		} catch (ServiceNotAvailableException e) {
			if(isManagerConnected) {
				isManagerConnected = false;
				myLogger.log(Level.SEVERE, "Unable to register a RMI monitor for the Alarm Server. Alarm Server will try to register again after 30 seconds. Reason: "
					+ e.getMessage());
			}
		}
	}

	/**
	 * Get the monitor used for this provider.
	 * 
	 * @return the monitor.
	 */
	private EventMonitor getMonitor() {

		// The monitor is created once and reused. If creation throws RemoteException, null is
		// returned and creation is tried again on the next call.
		try {
			if (myMonitor == null) {
				myMonitor = new AlarmHandlerMonitor(this);
			}
		} catch (RemoteException e) {
			return null;
		}
		return myMonitor;
	}

	/**
	 * Handles an event: an alarm configuration event replaces the alarm templates.
	 */
	public void handleEvent(EventBody event) {
		if (event instanceof cmg.mgmt.alarm.event.AlarmConfigEvent) {
			configs = ((cmg.mgmt.alarm.event.AlarmConfigEvent) event).getConfigs();
		}
	}


	/**
	 * Create the dedicated alarm agent of the given class.
	 * 
	 * @param className
	 * @throws AlarmAgentException
	 */
	@SuppressWarnings("unchecked")
	private AlarmAgent createAgent(String className) throws AlarmAgentException {
		try {
			// The class needs a public constructor taking (AlarmHandler, Logger). Any failure to
			// load or build it is wrapped in AlarmAgentException.
			Class<? extends AlarmAgent> agentClass = (Class<? extends AlarmAgent>) Class.forName(className);
			Constructor<? extends AlarmAgent> agentConstructor = agentClass.getConstructor(AlarmHandler.class, Logger.class);
			return agentConstructor.newInstance(this, myLogger);
		} catch (Exception e) {
			throw new AlarmAgentException("Failed to create alarm agent", e);
		}
	}

	/**
	 * Verify that the provided id is a configured notification id.
	 * 
	 * @param notificationId notification id
	 * @return Alarm if a configured notification id, otherwise null.
	 */
	private Alarm checkNotificationId(int notificationId) {
		if (configs != null) {
			// The first template with a matching notification id wins. With no configs, every
			// notification is ignored.
			for (int i = 0; i < configs.size(); i++) {
				Alarm alarm = configs.get(i);
				if (notificationId == alarm.getNotificationId()) {
					return alarm;
				}
			}
		}
		return null;
	}

	/**
	 * Get the notification id of the cease notification for this particular
	 * alarm.
	 * 
	 * @param alarmId the alarm id
	 * @param source the source of the alarm
	 * @return the notification id of the ceased notification, or -1 if not
	 *         defined.
	 */
	public int getCeaseNotificationId(int alarmId, String source) {
		if (configs != null) {
			for (int i = 0; i < configs.size(); i++) {
				Alarm alarm = configs.get(i);
				// Only a cease template (raise value 2) counts, and -1 means the alarm id has
				// none.
				if (alarmId == alarm.getAlarmId() && alarm.getRaiseAlarm() == AlarmUtilities.RaiseCease.CEASE_ALARM) {
					return alarm.getNotificationId();
				}
			}
		}
		return -1;
	}

	/**
	 * Get the existing alarm in the activealarmlist with the same alarm id and source address as the input
	 * 
	 * @param id As the input alarm id
	 * @param source As the source address of the input alarm
	 * @return Alarm As the existing alarm having the same alarm id and source address as the input
	 */
	public Alarm getExistingAlarm(int id, String source) {
		Alarm alarm = null;

		ListIterator<Alarm> iterator = getActiveAlarmList().listIterator();
		// The search stops at the first alarm that matches both id and source.
		while (iterator.hasNext() && alarm == null) {
			alarm = iterator.next();
			if (alarm.getAlarmId() == id && alarm.getSourceAddress().equals(source)) {

			} else {
				alarm = null;
			}

		}
		return alarm;
	}
	/**
	 * Saves the current active alarmlist to file.
	 */
	private void saveActiveAlarmList() {

		File dir = new File(ALARM_DIRECTORY);
		if (!dir.exists()) {

			// mkdir creates only the last directory level. If it fails, the failure is logged, the
			// write is still tried, and a file write error is then notified.
			if (dir.mkdir()) {
				if (myLogger.isLoggable(Level.FINER))
					myLogger.finer("Created a new directory for active alarm list " + ALARM_DIRECTORY);
			} else {
				myLogger.severe("Failed to create a new directory for active alarm list " + ALARM_DIRECTORY);
			}

		}

		// Locking on the file object keeps a save and a load in this handler from interleaving.
		// The list itself is not locked.
		synchronized (myActiveAlarmFile) {
			if (myActiveAlarmFile.exists()) {

				// The file is opened in append mode below, so it is deleted first to keep only the
				// current list. If the delete fails, a write error is notified and the rows are
				// appended after the old content.
				if (!myActiveAlarmFile.delete()) {
					Services.notify(NotificationId.FILE_WRITE_ERROR, ACTIVE_ALARMLIST_FILENAME);
				}

			}

			FileOutputStream fos = null;
			PrintWriter printWriter = null;
			List<Alarm> alarmList = getActiveAlarmList();
			if (alarmList != null) {
				try {
					fos = new FileOutputStream(myActiveAlarmFile, true);
					// Auto-flush writes each row out on println. PrintWriter does not throw on
					// write errors, so only a failure to open the file is reported below.
					printWriter = new PrintWriter(fos, true);
					StringBuilder alarmBuf = new StringBuilder();
					for (int i = 0; i < alarmList.size(); i++) {
						Alarm alarm = alarmList.get(i);

						// The row layout must match getAlarmObjectFromString field for field. Rows
						// are read back by splitting on every comma, so a text value holding a
						// comma moves every later field.
						alarmBuf.append(alarm.getEventTime()).append(",");
						alarmBuf.append(alarm.getAlarmId()).append(",");
						alarmBuf.append(alarm.getNotificationId()).append(",");

						alarmBuf.append(alarm.getSourceAddress()).append(",");
						alarmBuf.append(alarm.getSeverity()).append(",");
						alarmBuf.append(alarm.getState()).append(",");
						alarmBuf.append(alarm.getNotificationType()).append(",");
						alarmBuf.append(alarm.getProbableCause()).append(",");
						alarmBuf.append(alarm.getSpecificProblem()).append(",");
						alarmBuf.append(alarm.getAckTime()).append(",");
						alarmBuf.append(alarm.getAckUser()).append(",");
						alarmBuf.append(alarm.getAckSystem()).append(",");
						alarmBuf.append(alarm.getAlarmSeqNo()).append(",");
						alarmBuf.append(alarm.getCeaseTime()).append(",");
						alarmBuf.append(alarm.getCeaseUser()).append(",");
						alarmBuf.append(alarm.getCeaseSystem()).append(",");
						alarmBuf.append(alarm.getUpdateTime()).append(",");
						alarmBuf.append(alarm.getUpdateUser()).append(",");
						alarmBuf.append(alarm.getUpdateSystem()).append(",");
						alarmBuf.append(alarm.getComment()).append(",");
						alarmBuf.append(alarm.getCommentTime()).append(",");
						alarmBuf.append(alarm.getCommentUser()).append(",");
						alarmBuf.append(alarm.getCommentSystem()).append(",");
						// Additional text and proposed repair text share one comma field, joined
						// by "|", and reading splits at the first "|". For example, "disk full"
						// and "restart" are written as "disk full|restart".
						alarmBuf.append(alarm.getAdditionalText()).append("|");
						alarmBuf.append(alarm.getProposedRepairText()).append(",");
						alarmBuf.append(alarm.getFullSourceAddress());
						String specificProblemNumber = alarm.getSpecificProblemNumber();
						// The specific problem number is the optional last field and is written
						// only when non-empty. The full source address before it is always
						// written, so the reader tells the two apart by position.
						if(!("".equals(specificProblemNumber))) {
							alarmBuf.append(",").append(specificProblemNumber);
						}
						printWriter.println(alarmBuf);
						alarmBuf.delete(0, alarmBuf.length());
					}
				} catch (FileNotFoundException e) {
					Services.notify(NotificationId.FILE_WRITE_ERROR, ACTIVE_ALARMLIST_FILENAME);
				}
				finally {
					try {
						if (null != printWriter) {
							printWriter.close();
						}
						if (null != fos) {
							fos.close();
						}
					} catch (IOException e) {
						myLogger.log(Level.WARNING, "Exception caught while closing stream " + e.getMessage(), e);
					}

				}
			}

		}

	}

	/**
	 * Returns the active alarmlist.
	 * 
	 * @return list A list of alarms
	 */
	public List<Alarm> getActiveAlarmList() {

		// The list is loaded from file on first use. initialize() must have run first, because the
		// loader locks on myActiveAlarmFile.
		if (activeAlarmList == null) {

			activeAlarmList = getActiveAlarmListFromFile();

		}
		return activeAlarmList;
	}

	/**
	 * Gets the active alarmlist from file.
	 * 
	 * @return list A list of alarms
	 */
	private List<Alarm> getActiveAlarmListFromFile() {

		List<Alarm> alarms = new ArrayList<Alarm>();
		String line;
		boolean endOfFile = false;

		synchronized (myActiveAlarmFile) {
			BufferedReader alarmListFile = null;

			try {
				alarmListFile = new BufferedReader(new FileReader(myActiveAlarmFile));
				int seqNo = LocalAlarmProperties.getInstance().getAlarmSeqNo();

				while (!endOfFile) {

					line = alarmListFile.readLine();

					if (line != null) {
						try {
							StringTokenizer st = new StringTokenizer(line, ",");
							Alarm aAlarm = getAlarmObjectFromString(st);
							alarms.add(aAlarm);
							// The highest sequence number in the file raises the stored counter,
							// so numbering continues past alarms already on disk.
							if (aAlarm.getAlarmSeqNo() > seqNo) {
								seqNo = aAlarm.getAlarmSeqNo();
							}
						} catch (NoSuchElementException e) {
							myLogger.log(Level.WARNING, "Invalid format in the active alarm list file. Skipping line: " + line, e);
						} catch (NumberFormatException e) {
							myLogger.log(Level.WARNING, "Invalid format in the active alarm list file. Skipping line: " + line, e);
						}
					} else {
						endOfFile = true;
					}

				}

				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Active alarm list read from file. Latest alarm sequence number=" + seqNo);
				}
				LocalAlarmProperties.getInstance().setAlarmSeqNo(seqNo);

			} catch (FileNotFoundException e) {
				// Do nothing

			} catch (IOException e) {
				myLogger.log(Level.SEVERE, "Unable to read the active alarm list file " + ACTIVE_ALARMLIST_FILENAME, e);
				Services.notify(NotificationId.FILE_READ_ERROR, "Not able to read the file: " + ACTIVE_ALARMLIST_FILENAME);
			} catch (IndexOutOfBoundsException e) {
				myLogger.log(Level.SEVERE, "Invalid format in the active alarm list file " + ACTIVE_ALARMLIST_FILENAME, e);
				Services.notify(NotificationId.FILE_READ_ERROR, "Invalid format of the file: " + ACTIVE_ALARMLIST_FILENAME);
			} finally {
				try {
					if (alarmListFile != null) {
						alarmListFile.close();
					}
				} catch (IOException e) {
					Services.notify(NotificationId.FILE_READ_ERROR, "Not able to close the file: " + ACTIVE_ALARMLIST_FILENAME
							+ " after it had beed read");
				}
			}

		}
		return alarms;
	}

	/**
	 * Text up to the first "|", so "a|b|c" gives "a". Text without "|" is returned whole.
	 */
	private String getAdditionalText(String additionalFullText) {
		String finalAdditionalText = additionalFullText;
		if(additionalFullText.contains("|")) {
			finalAdditionalText = additionalFullText.substring(0, additionalFullText.indexOf("|"));			
		}
		return finalAdditionalText;
	}


	/**
	 * Everything after the first "|" is the proposed text. "a|b|c" gives "b|c", and text without
	 * "|" gives "".
	 */
	private String getProposedText(String additionalFullText){
		String finalProposedText = "";
		if(additionalFullText.contains("|")) {
			finalProposedText = additionalFullText.substring(additionalFullText.indexOf("|") + 1, additionalFullText.length());
		}
		return finalProposedText;
	}

	private Alarm getAlarmObjectFromString(StringTokenizer st) {
		long raiseTime = Long.parseLong(st.nextToken());
		int alarmId = Integer.parseInt(st.nextToken());
		int notificationId = Integer.parseInt(st.nextToken());
		String sourceAddress = st.nextToken();
		long severity = Long.parseLong(st.nextToken());
		int state = Integer.parseInt(st.nextToken());
		long notificationType = Long.parseLong(st.nextToken());
		long probableCause = Long.parseLong(st.nextToken());
		long specificProblem = Long.parseLong(st.nextToken());
		long ackTime = Long.parseLong(st.nextToken());
		String ackUser = st.nextToken();
		String ackSystem = st.nextToken();
		int seqNo = Integer.parseInt(st.nextToken());
		long ceaseTime = Long.parseLong(st.nextToken());
		String ceaseUser = st.nextToken();
		String ceaseSystem = st.nextToken();
		long updateTime = Long.parseLong(st.nextToken());
		String updateUser = st.nextToken();
		String updateSystem = st.nextToken();
		String comment = st.nextToken();
		long commentTime = Long.parseLong(st.nextToken());
		String commentUser = st.nextToken();
		String commentSystem = st.nextToken();
		String nextTokenLine = st.nextToken();
		String additionalInfo = getAdditionalText(nextTokenLine);
		String proposedText = getProposedText(nextTokenLine);
		String specificProblemNumber = "";
		// The server name is not stored in the file, so every loaded alarm takes this node's
		// server name.
		Alarm aAlarm = new Alarm(raiseTime, alarmId, notificationId, sourceAddress, myServerName, severity, state, notificationType, probableCause,
				specificProblem, ackTime, ackUser, ackSystem, seqNo, ceaseTime, ceaseUser, ceaseSystem, updateTime, updateUser, updateSystem, comment,
				commentTime, commentUser, commentSystem, additionalInfo, proposedText,specificProblemNumber);
		// Rows that end after the combined text field still load, just without a full source
		// address.
		if(st.hasMoreTokens())
		{
			String fullSourceAddress = st.nextToken();
			aAlarm.setFullSourceAddress(fullSourceAddress);
		}
		// The specific problem number is taken only when the license check passes. Otherwise it
		// stays "" even if the row holds one.
		if (st.hasMoreTokens() && AlarmUtilities.checkEnhancedAlarmUtilityLicense())
		{
			aAlarm.setSpecificProblemNumber(st.nextToken());
		}
		return aAlarm;
	}
}
