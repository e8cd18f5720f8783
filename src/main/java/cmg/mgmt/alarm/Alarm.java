package cmg.mgmt.alarm;

import cmg.services.Services;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Holds the information of an alarm and its state transitions.
 */
public class Alarm implements Serializable, Cloneable {

	/** Serial Id required for java.io.Serializable */
	private static final long serialVersionUID = 2476262563534290090L;

	/**
	 * Separator used both to split the source address and to join it back together.
	 */
	private static final String DOT = ".";

	/** The current alarm sequence number */
	private int alarmSeqNo;

	/** Raised Time */
	private long myRaiseTime;

	/** The current alarm severity */
	private long severity;

	/** The current alarm Id */
	private int alarmId;

	/** The notification Id - attached to the alarm */
	private int notificationId;

	/** What source is alarming? */
	private String mySourceAddress;
	
	/** Name of the alarm server the alarm belongs to */
	private String myAlarmServer;

	/** Does the alarm have a notification? 0/1 0=no */
	private int raiseAlarm;

	/** Notification Type */
	private long notificationType;

	private long probableCause;

	private long specificProblem;

	private String additionalText;

	private String myProposedRepairText;

	/**
	 * toString calls equals on this value when the license check passes, so it must not be null.
	 */
	private String specificProblemNumber = "";

	/** The current state. */
	private int myState;
	
	/**
	 * Every accepted setState(int) sets this to the new state. It differs from myState only after
	 * setState(int, int) or setMyPreviousState.
	 */
	private int myPreviousState ;
	
	/**
	 * Zero times and " " strings mean "not set". getEventTime treats 0 as unset and falls back to
	 * the raise time, and toString prints blanks for it.
	 */
	private long myAckTime = 0;

	private String myAckUser = " ";

	private String myAckSystem = " ";

	private long myCeaseTime = 0;

	private String myCeaseUser = " ";

	private String myCeaseSystem = " ";

	private long myUpdateTime = 0;

	private String myUpdateUser = " ";

	private String myUpdateSystem = " ";

	private String myComment = " ";

	private long myCommentTime = 0;

	private String myCommentUser = " ";

	private String myCommentSystem = " ";

	private long myEndTime = 0;
	
	private String myFullSourceAddress;

	/**
	 * Constructor for an alarm definition without source or raise time.
	 * @param newAlarmId {@link int}
	 * @param newNotificationId {@link int}
	 * @param newSeverity {@link long}
	 * @param newRaiseAlarm {@link int}
	 * @param newNotificationType {@link long}
	 * @param newProbableCause {@link long}
	 * @param newSpecificProblem {@link long}
	 * @param newAdditionalText {@link String}
	 * @param newProposedActionText {@link String}
	 * @param newSpecificProblemNumber {@link String}
	 */
	public Alarm(int newAlarmId, int newNotificationId, long newSeverity, int newRaiseAlarm,
			long newNotificationType, long newProbableCause, long newSpecificProblem,
			String newAdditionalText, String newProposedActionText, String newSpecificProblemNumber) {

		alarmId = newAlarmId;
		notificationId = newNotificationId;
		severity = newSeverity;
		raiseAlarm = newRaiseAlarm;
		notificationType = newNotificationType;
		probableCause = newProbableCause;
		specificProblem = newSpecificProblem;
		additionalText = newAdditionalText;
		// A definition has state 0, a raise time of 0, a null source and no full source address.
		myState = AlarmUtilities.State.INACTIVE; // default as unknown.
		myProposedRepairText = newProposedActionText;
		specificProblemNumber = newSpecificProblemNumber;
	}

	/**
	 * Constructor for a new alarm. 
	 * @param newRaiseTime {@link long}
	 * @param newAlarmId {@link int}
	 * @param newNotificationId {@link int}
	 * @param newSource {@link String}
	 * @param newSeverity {@link long}, alarm severity
	 * @param newState {@link int}
	 * @param newNotificationType {@link long}
	 * @param newProbableCause {@link long}
	 * @param newSpecificProblem {@link long}
	 * @param newAlarmSeqNo {@link int}
	 * @param newAdditionalText {@link String}
	 * @param newProposedActionText {@link String}
	 * @param newSpecificProblemNumber {@link String}
	 */
	public Alarm(long newRaiseTime, int newAlarmId, int newNotificationId,
			String newSource, long newSeverity, int newState, long newNotificationType,
			long newProbableCause, long newSpecificProblem, int newAlarmSeqNo, 
			String newAdditionalText, String newProposedActionText, String newSpecificProblemNumber) {

		alarmSeqNo = newAlarmSeqNo;
		myRaiseTime = newRaiseTime;
		alarmId = newAlarmId;
		notificationId = newNotificationId;
		mySourceAddress = newSource;
		severity = newSeverity;
		myState = newState;
		// This constructor always marks the alarm as raised (1), whatever the caller intends.
		raiseAlarm = AlarmUtilities.RaiseCease.RAISE_ALARM;
		notificationType = newNotificationType;
		probableCause = newProbableCause;
		specificProblem = newSpecificProblem;
		additionalText = newAdditionalText;
		myProposedRepairText = newProposedActionText;
		specificProblemNumber = newSpecificProblemNumber;
		// The return value is not used. The call sets myFullSourceAddress, but only for a
		// non-empty source.
		generateFullSourceAddress(newSource);
	}

	/**
	 * Loader for a previously issued alarm, including its acknowledge, cease,
	 * update and comment information.
	 */
	public Alarm(long newRaiseTime, int newAlarmId, int newNotificationId,
			String newSource, String newAlarmServer, long newSeverity, int newState,
			long newNotificationType, long newProbableCause,
			long newSpecificProblem, long newAckTime, String newAckUser,
			String newAckSystem, int newAlarmSeqNo, long ceaseTime, String ceaseUser,
			String ceaseSystem, long updateTime, String updateUser,
			String updateSystem, String comment, long commentTime,
			String commentUser, String commentSystem, String newAdditionalText, 
			String newProposedActionText,String newSpecificProblemNumber) {
		// The chained constructor builds the full source address first. The ack, cease, update and
		// comment values then replace the defaults as given, null included.
		this(newRaiseTime, newAlarmId, newNotificationId, newSource, newSeverity,
				newState, newNotificationType, newProbableCause, newSpecificProblem,
				newAlarmSeqNo, newAdditionalText, newProposedActionText,newSpecificProblemNumber);
		myAlarmServer = newAlarmServer;
		myAckTime = newAckTime;
		myAckUser = newAckUser;
		myAckSystem = newAckSystem;
		myCeaseTime = ceaseTime;
		myCeaseUser = ceaseUser;
		myCeaseSystem = ceaseSystem;
		myUpdateTime = updateTime;
		myUpdateUser = updateUser;
		myUpdateSystem = updateSystem;
		myComment = comment;
		myCommentTime = commentTime;
		myCommentUser = commentUser;
		myCommentSystem = commentSystem;
	}

	/**
	 * Creates an alarm from the definition of another alarm with the given
	 * notification id and raise flag.
	 * 
	 * @param anAlarm
	 * @param notificationId
	 * @param raiseAlarm
	 */
	public Alarm(Alarm anAlarm, int notificationId, int raiseAlarm) {
		// Only definition fields are copied. Sequence number, times, source and state are not, so
		// the new alarm starts in state 0.
		this(anAlarm.getAlarmId(), notificationId, anAlarm.getSeverity(), raiseAlarm,
				anAlarm.getNotificationType(), anAlarm.getProbableCause(), anAlarm
						.getSpecificProblem(), anAlarm.getAdditionalText(), anAlarm
						.getProposedRepairText(),anAlarm.getSpecificProblemNumber());
	}

	/**
	 * Returns the Alarm Sequence Number
	 * @return {@link int}
	 */
	public int getAlarmSeqNo() {
		return alarmSeqNo;
	}

	/**
	 * Returns the time the alarm was raised.
	 * @return {@link long}
	 */
	public long getRaiseTime() {
		return myRaiseTime;
	}

	/**
	 * Returns the alarm severity.
	 * @return {@link long}, alarm severity.
	 */
	public long getSeverity() {
		return severity;
	}

	/**
	 * Sets the current alarm's severity level.
	 */
	public void setSeverity(long newSeverity) {
		severity = newSeverity;
	}

	/**
	 * Returns the Alarm Id
	 * @return {@link int}
	 */
	public int getAlarmId() {
		return alarmId;
	}

	/**
	 * Returns the notification Id
	 * @return {@link int}
	 */
	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * Sets the notification Id
	 */
	public void setNotificationId(int newId) {
		notificationId = newId;
	}

	/**
	 * Gets the source address of the alarm.
	 * @return {@link String}
	 */
	public String getSourceAddress() {
		return mySourceAddress;
	}

	/**
	 * Returns the Notification Type
	 * @return {@link long}
	 */
	public long getNotificationType() {
		return notificationType;
	}

	/**
	 * Sets the notification type.
	 * @param newType {@link long}
	 */
	public void setNotificationType(long newType) {
		notificationType = newType;
	}

	/**
	 * Returns the probable cause of the alarm.
	 * @return {@link long}
	 */
	public long getProbableCause() {
		return probableCause;
	}

	/**
	 * Sets the probable cause of the alarm.
	 * @param newCause {@link long}
	 */
	public void setProbableCause(long newCause) {
		probableCause = newCause;
	}

	/**
	 * Gets the specified problem code.
	 * 
	 * @return {@link long}
	 */
	public long getSpecificProblem() {
		return specificProblem;
	}

	/**
	 * Sets the specific problem of the alarm.
	 */
	public void setSpecificProblem(long newProblem) {
		specificProblem = newProblem;
	}

	/**
	 * Returns the additional text attached to this alarm.
	 * 
	 * @return String Additional Text.
	 */
	public String getAdditionalText() {
		return additionalText;
	}

	/**
	 * Sets the additional text for the current alarm.
	 */
	public void setAdditionalText(String newText) {
		additionalText = newText;
	}

	/**
	 * Returns the proposed repair text attached to this alarm.
	 * 
	 * @return String Proposed Repair Text
	 */
	public String getProposedRepairText() {
		return myProposedRepairText;
	}

	/**
	 * Sets the Proposed Repair Text for the current alarm.
	 */
	public void setProposedRepairText(String proposedRepairText) {
		this.myProposedRepairText = proposedRepairText;
	}

	/**
	 * Returns the specific problem number text attached to this alarm.
	 * 
	 * @return String specificProblemNumberText.
	 */
	public String getSpecificProblemNumber() {
		return specificProblemNumber;
	}

	/**
	 * Sets the specific problem number Text for the current alarm.
	 * @param specificProblemNumberText {@link String}
	 */
	public void setSpecificProblemNumber(String specificProblemNumberText) {
		this.specificProblemNumber = specificProblemNumberText;
	}
	
	/**
	 * Gets whether the alarm is raised (1) or not (0).
	 * 
	 * @return {@link int}
	 */
	public int getRaiseAlarm() { return raiseAlarm; }

	/**
	 * Sets the Alarm Ack information
	 * 
	 * @param theTime {@link long} time that the ack was made.
	 * @param theUser {@link String}
	 * @param theSystem {@link String}
	 */
	public void setAckInfo(long theTime, String theUser, String theSystem) {
		myAckTime = theTime;
		myAckUser = theUser;
		myAckSystem = theSystem;
	}

	/**
	 * Returns when the Acknowledgement was made
	 * @return time the ack was made.
	 */
	public long getAckTime() {
		return myAckTime;
	}

	/**
	 * Returns the person that acknowledged the alarm
	 * @return {@link String}
	 */
	public String getAckUser() {
		return myAckUser;
	}

	/**
	 * Returns the system the alarm was acknowledged from.
	 * @return {@link String}
	 */
	public String getAckSystem() {
		return myAckSystem;
	}

	/**
	 * Sets the Alarm Cease information
	 * 
	 * @param theTime time that the cease was made.
	 * @param theUser
	 * @param theSystem
	 */
	public void setCeaseInfo(long theTime, String theUser, String theSystem) {
		myCeaseTime = theTime;
		myCeaseUser = theUser;
		myCeaseSystem = theSystem;
	}

	/**
	 * Returns when the Cessation was made
	 * @return {@link long}, time the cease was made.
	 */
	public long getCeaseTime() {
		return myCeaseTime;
	}

	/**
	 * Returns the person that ceased the alarm
	 * @return {@link String}
	 */
	public String getCeaseUser() {
		return myCeaseUser;
	}

	/**
	 * Returns the system the alarm was ceased from.
	 * @return {@link String}
	 */
	public String getCeaseSystem() {
		return myCeaseSystem;
	}

	/**
	 * Sets the Alarm Update information
	 * 
	 * @param theTime {@link long}, time that the update was made.
	 * @param theUser {@link String}
	 * @param theSystem {@link String}
	 */
	public void setUpdateInfo(long theTime, String theUser, String theSystem) {
		myUpdateTime = theTime;
		myUpdateUser = theUser;
		myUpdateSystem = theSystem;
	}

	/**
	 * Returns when the Update was made
	 * @return {@link long}
	 */
	public long getUpdateTime() {
		return myUpdateTime;
	}

	/**
	 * Returns the person that updated the alarm
	 * @return {@link String}
	 */
	public String getUpdateUser() {
		return myUpdateUser;
	}

	/**
	 * Returns the system the alarm was updated from.
	 * @return {@link String}
	 */
	public String getUpdateSystem() {
		return myUpdateSystem;
	}

	/**
	 * Set the comment information.
	 * 
	 * @param theComment
	 * @param theTime
	 * @param theUser
	 * @param theSystem
	 */
	public void setCommentInfo(String theComment, long theTime, String theUser,
			String theSystem) {
		myComment = theComment;
		myCommentTime = theTime;
		myCommentUser = theUser;
		myCommentSystem = theSystem;
	}

	/**
	 * Returns the current comment
	 * @return {@link String}
	 */
	public String getComment() {
		return myComment;
	}

	/**
	 * Returns when the comment was made
	 * @return {@link long}
	 */
	public long getCommentTime() {
		return myCommentTime;
	}

	/**
	 * Returns the person that commented on the alarm
	 * @return
	 */
	public String getCommentUser() {
		return myCommentUser;
	}

	/**
	 * Returns the system the comment was made from.
	 * @return {@link String}
	 */
	public String getCommentSystem() {
		return myCommentSystem;
	}

	/**
	 * Returns the Alarm Server Name of the alarm server to which this alarm belongs to.
	 * @return {@link String}
	 */
	public String getAlarmServer() {
		return myAlarmServer;
	}

	/**
	 * Sets the Alarm Server Name of the alarm server to which this alarm belongs to.
	 * @param server {@link String}
	 */
	public void setAlarmServer(String server) {
		this.myAlarmServer = server;
	}
	
	/**
	 * Gets whether the alarm is in state 2.
	 * 
	 * @return {@link boolean} true or false 
	 */
	public boolean isAcknowledged() {
		// State 2 is the only state counted as acknowledged.
		if (myState == AlarmUtilities.State.ACKNOWLEDGED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns whether the alarm is in state 3 or 4.
	 * 
	 * @return {@link boolean} true or false
	 */
	public boolean isCeased() {
		// Both 3 and 4 count as ceased, so an alarm in state 4 is ceased but not active.
		if (myState == AlarmUtilities.State.CEASED || myState == AlarmUtilities.State.FINAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns whether the alarm is in state 1 or 2.
	 * @return {@link boolean} true or false
	 */
	public boolean isActive() {
		// State 2 counts as both active and acknowledged.
		if (myState == AlarmUtilities.State.RAISED || myState == AlarmUtilities.State.ACKNOWLEDGED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns current state of the alarm
	 * @return {@link int}
	 * @see cmg.mgmt.alarm.AlarmState for true values
	 */
	public int getState() {
		return myState;
	}

	/**
	 * Returns the time when the event of the current state occurred: the ack
	 * time for state 2, the cease time for state 3, the end time for state 4,
	 * otherwise (or if that time is not set) the raise time.
	 */
	public long getEventTime() {

		long time;
		
		// For example, an alarm in state 3 with cease time 0 reports its raise time.
		switch (myState) {
		case AlarmUtilities.State.RAISED:
			time = getRaiseTime();
			break;
		case AlarmUtilities.State.ACKNOWLEDGED:
			time = getAckTime();
			if (time == 0) time = getRaiseTime();
			break;
		case AlarmUtilities.State.CEASED:
			time = getCeaseTime();
			if (time == 0) time = getRaiseTime();
			break;
		case AlarmUtilities.State.FINAL:
			time = myEndTime;
			if (time == 0) time = getRaiseTime();
			break;
		default:
			time = getRaiseTime();
			break;
		}

		return time;
	}

	/**
	 * Sets a new alarm state given the enumerated type. All inputs are checked
	 * for validity
	 * 
	 * @param theState
	 * @return whether it is a valid transition or not.
	 * @see cmg.mgmt.alarm.AlarmState
	 */
	public boolean setState(int theState) {

		// Allowed moves: to 1 from 0 to 3; to 2 or 3 only from 0 or 1; to 4 only from 2 or 3.
		// Moves to 0 and unknown states are always refused. A refused move changes neither state
		// field.
		switch (theState) {
		case AlarmUtilities.State.INACTIVE:
			return false;
		case AlarmUtilities.State.RAISED:
			switch (myState) {
			case AlarmUtilities.State.INACTIVE:
			case AlarmUtilities.State.RAISED:
			case AlarmUtilities.State.ACKNOWLEDGED:
			case AlarmUtilities.State.CEASED:
				myState = theState;
				myPreviousState=theState;
				return true;
			default:
				return false;
			}
		case AlarmUtilities.State.ACKNOWLEDGED:
			switch (myState) {
			case AlarmUtilities.State.INACTIVE:
			case AlarmUtilities.State.RAISED:
				myState = theState;
				myPreviousState=theState;
				return true;
			default:
				return false;
			}
		case AlarmUtilities.State.CEASED:
			switch (myState) {
			case AlarmUtilities.State.INACTIVE:
			case AlarmUtilities.State.RAISED:
				myState = theState;
				myPreviousState=theState;
				return true;
			default:
				return false;
			}
		case AlarmUtilities.State.FINAL:
			switch (myState) {
			case AlarmUtilities.State.ACKNOWLEDGED:
				// The end time is taken from the other event: the cease time when leaving 2, the
				// ack time when leaving 3. If that time is 0, getEventTime falls back to the raise
				// time.
				myEndTime = getCeaseTime();
				myState = theState;
				myPreviousState=theState;
				return true;
			case AlarmUtilities.State.CEASED:
				myEndTime = getAckTime();
				myState = theState;
				myPreviousState=theState;
				return true;
			default:
				return false;
			}
		default:
			return false;
		}

	}

	/**
	 * Sets a new alarm state & Previous alarm state given the enumerated type. All inputs are checked
	 * for validity
	 * 
	 * @param cState the new state
	 * @param oState the previous state
	 * @return whether it is a valid transition or not.
	 * @see cmg.mgmt.alarm.AlarmState
	 */
	public boolean setState(int cState, int oState) {
		// The previous state is overwritten with oState even when the transition is refused.
		boolean result = setState(cState);
		setMyPreviousState(oState);
		return result;
	}
	
	/**
	 * Set the alarm sequence number
	 * 
	 * @param newAlarmSeqNo The Alarm Sequence Number
	 */
	public void setAlarmSeqNo(int newAlarmSeqNo) {
		alarmSeqNo = newAlarmSeqNo;
	}

	/**
	 * This method will return me the previous state of Alarm
	 * @return oldAlarm's alarm state
	 */
	public int getMyPreviousState() {
		return myPreviousState;
	}
	
	/**
	 * This method will set me the old state of Alarm
	 * @param oldAlarmState
	 */
	public void setMyPreviousState(int oldAlarmState) {
		this.myPreviousState = oldAlarmState;
	}
	
	/**
	 * Clones the current alarm and returns a copy of itself.
	 * 
	 * @return {@link Alarm}
	 */
	public Alarm getClone() {
		try {
			// Alarm implements Cloneable, so this branch is not reached and null is not returned.
			// The copy is shallow.
			return (Alarm) this.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}

	}
	
	/**
	 * This method will return me the full source of Alarm
	 * @return full source
	 */
	public String getFullSourceAddress() {
		return myFullSourceAddress;
	}
	
	/**
	 * This method will set me the full source of Alarm
	 * @param fullSourceAddress full source address
	 */
	public void setFullSourceAddress(String fullSourceAddress) {
		this.myFullSourceAddress = fullSourceAddress;
	}
	
	/**
	 * This method will create a full source string, appending the node
	 * address to each dot-separated item where one is known
	 * 
	 * @param sourceAddress {@link String}
	 * @return String full source address
	 */
	private String generateFullSourceAddress(String sourceAddress) {
		
		String[] sourceItems = null;
		int i = 0;
		// A null or empty source returns "" and leaves myFullSourceAddress unchanged.
		if (sourceAddress != null && !sourceAddress.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(sourceAddress, DOT);
			while (tokenizer.hasMoreTokens()) {
				if (sourceItems == null){
					// The array is sized before any token is taken, so countTokens gives the full
					// count.
					sourceItems = new String[tokenizer.countTokens()];
				}
				sourceItems[i] = tokenizer.nextToken();
				try {
					String host = Services.getNodeAddress(sourceItems[i]);
					if (host != null && host.length() > 0)
						sourceItems[i] += "@" + host;
				} catch (Exception e) {
				}
				
				i++;
			}
			String address = "";
			for (i = 0; i < sourceItems.length; i++){
				if (i != 0){
					address += DOT;
				}
				address += sourceItems[i];
			}
			myFullSourceAddress = address;
			return myFullSourceAddress;
		} 
		return "";
	}
	
	/**
	 * Converts the alarm to a readable string
	 */
	@Override
	public String toString() {
		
		StringBuilder bob = new StringBuilder();
		// The output depends on the default locale: a short date and a medium time.
		DateFormat myDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
				Locale.getDefault());
		bob.append(getAlarmSeqNo()).append(" ");
		bob.append(myDateFormat.format(new Date(getRaiseTime()))).append(" ");
		long updateTime = getUpdateTime();
		if (updateTime > 0) {
			bob.append(myDateFormat.format(new Date(updateTime))).append(" ");
		} else {
			// Padding is added so that the following fields keep roughly the same column when
			// there is no update time.
			bob.append("       ");
		}

		bob.append(getAlarmId()).append(" ");
		bob.append(getSourceAddress()).append(" ");
		bob.append(AlarmUtilities.State.getText(getState())).append(" ");
		bob.append(getAdditionalText()).append(" ");
		String specificProblemNumber = getSpecificProblemNumber();
		// The specific problem number is printed only with the license and only when it is not
		// empty.
		if(AlarmUtilities.checkEnhancedAlarmUtilityLicense()){   
			if(!specificProblemNumber.equals("")){
				bob.append(specificProblemNumber).append(" ");
			}
		}
		long ackTime = getAckTime();
		if (ackTime > 0) {
			bob.append(myDateFormat.format(new Date(getAckTime())))
					.append(" ");
			bob.append(getAckUser()).append(" ");
			bob.append(getAckSystem()).append(" ");
		} else {
			// Padding is added in place of the ack time, user and system when the alarm is not
			// acknowledged.
			bob.append("         ");
		}
		return bob.toString();
	}
}
