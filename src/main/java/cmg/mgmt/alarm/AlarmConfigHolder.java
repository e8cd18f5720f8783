package cmg.mgmt.alarm;

import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A very basic object for holding alarm configuration information. It holds
 * the notification definitions that tie themselves to a particular alarm
 * definition.
 */
public class AlarmConfigHolder implements Serializable {

	/**
	 * Marks the version for serialization.
	 */
	private static final long serialVersionUID = -4745995935923213224L;

	/** The key Assigned for the AlarmDefinition */
	private Integer myId;

	/** The current list of Raise Notifications for the alarm */
	private List<NotificationInfo> myRaiseNotifications = new ArrayList<NotificationInfo>();

	/** The current list of Cease Notifications for the alarm */
	private List<NotificationInfo> myCeaseNotifications = new ArrayList<NotificationInfo>();

	/** The current alarm info associated with the alarm */
	private Alarm myAlarmInfo;

	/**
	 * Constructor method for the holder.
	 * 
	 * @param id {@link Integer}
	 */
	public AlarmConfigHolder(Integer id) {
		myId = id;
		// Placeholder definition: the id becomes the alarm id and numeric fields are -1, with the
		// raise flag 1 and empty texts. A null id throws NullPointerException on unboxing.
		myAlarmInfo = new Alarm(id, -1, -1, AlarmUtilities.RaiseCease.RAISE_ALARM, -1, -1, -1, "", // additional
																// text
				"", // proposed repair text
				"");// specific problem number text
	}

	/**
	 * Adds a new raise notification against this alarm configuration holder if
	 * one doesn't already exist.
	 * 
	 * @param info {@link NotificationInfo}
	 */
	public void addRaiseNotification(NotificationInfo info) {
		// Duplicates are rejected by NotificationInfo equality before sorted insertion, so each
		// notification appears at most once.
		if (myRaiseNotifications != null
				&& !myRaiseNotifications.contains(info)) {
			AlarmUtilities.insertInSortedList(myRaiseNotifications, info);
		}
	}

	/**
	 * Removes the notification from the raise notifications list.
	 * 
	 * @param info {@link NotificationInfo}
	 */
	public void removeRaiseNotification(NotificationInfo info) {
		// Removes the first equal entry. An absent entry is a no-op.
		int index = myRaiseNotifications.indexOf(info);
		if (index >= 0) {
			myRaiseNotifications.remove(index);
		}
	}

	/**
	 * Adds a new cease notification object against this alarm configuration
	 * holder if one doesn't already exist.
	 * 
	 * @param info {@link NotificationInfo}
	 */
	public void addCeaseNotification(NotificationInfo info) {
		// the list is kept sorted
		if (!myCeaseNotifications.contains(info)) {
			AlarmUtilities.insertInSortedList(myCeaseNotifications, info);
		}
	}

	/**
	 * Removes the notification from the cease notifications list.
	 * 
	 * @param info {@link NotificationInfo}
	 */
	public void removeCeaseNotification(NotificationInfo info) {
		int index = myCeaseNotifications.indexOf(info);
		if (index >= 0) {
			myCeaseNotifications.remove(index);
		}
	}

	/**
	 * Attaches the alarm info to the configuration holder.
	 * 
	 * @param alarm {@link Alarm}
	 */
	public void setAlarmInfo(Alarm alarm) {
		myAlarmInfo = alarm;
	}

	/**
	 * Get the alarm info attached to the configuration holder.
	 * 
	 * @return {@link Alarm}
	 */
	public Alarm getAlarmInfo() {
		return myAlarmInfo;
	}

	/**
	 * Gets the current alarm id associated with the configuration holder.
	 * 
	 * @return
	 */
	public Integer getId() {
		return myId;
	}

	/**
	 * Returns the list of raise notifications for the alarm configuration.
	 * 
	 * @return
	 */
	public List<NotificationInfo> getRaiseList() {
		// This returns the live list. Changes made through it bypass the duplicate check and the
		// sorted insertion.
		return myRaiseNotifications;
	}

	/**
	 * Returns the list of cease notifications for the alarm configuration.
	 * 
	 * @return
	 */
	public List<NotificationInfo> getCeaseList() {
		return myCeaseNotifications;
	}
}
