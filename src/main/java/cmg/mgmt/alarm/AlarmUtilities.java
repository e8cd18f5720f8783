package cmg.mgmt.alarm;

import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;

import java.util.List;
import java.util.ListIterator;

/**
 * This class holds constants that are used all over the place. It also holds
 * some functionality that might be useful outside the API.
 */
public final class AlarmUtilities {

	// Receiver value meaning no receiver
	public final static String NO_RECEIVER = "None";

	public final static String SNMP_VERSION_1 = "SNMPv1";

	public final static String SNMP_VERSION_2C = "SNMPv2c";

	public final static String SNMP_VERSION_3 = "SNMPv3";

	public final static String NO_AUTH_NO_PRIV = "noAuthNoPriv";

	public final static String AUTH_NO_PRIV = "AuthNoPriv";

	public final static String AUTH_PRIV = "AuthPriv";

	public final static String NO_AUTH = "No Auth";

	public final static String MD5_AUTH = "MD5";

	public final static String SHA_AUTH = "SHA";

	public final static String NO_PRIV = "No Priv";

	public final static String CBC_DES = "DES";

	public final static String CFB_AES_128 = "AES";

	public final static String ALARM_IRP = "Alarm IRP R7";

	public final static String ALARM_LOG_FILE = "Alarmlog to file";

	public final static String ALARM_LOG_DATABASE = "Alarmlog to database";

	/** The text separating the different parts of the additional text */
	public final static String ADDITIONAL_TEXT_SEPARATOR = " # ";

	/**
	 * Same text as ADDITIONAL_TEXT_SEPARATOR; changing one does not change the other.
	 */
	public final static String PROPOSED_REPAIR_SEPERATOR = " # ";

	/*
	 * Define the types of alert.
	 */
	/** No alert type */
	public static final int ALARM_TYPE_NONE = 0;
	/**
	 * SNMP alert type
	 */
	public static final int ALARM_TYPE_SNMP = 1;
	/**
	 * IRP alert type
	 */
	public static final int ALARM_TYPE_IRP = 2;

	/** Text returned for values without a text representation */
	private static final String Unknown = "Unknown";

	/**
	 * Severity codes are long values. Only Minor and Critical are named, and isRaised treats the
	 * closed range between them as raised.
	 */
	public static final class Severity {

		public static final String Name = "PerceivedSeverity";

		public static final int Minor = 2;

		public static final int Critical = 4;

		/**
		 * 
		 * @param severity
		 *            a severity
		 * @return true if severity denotes a raised alarm, false if it denotes
		 *         a ceased alarm
		 */
		public static boolean isRaised(final long severity) {
			boolean returnVal = false;
			// Both bounds are inclusive: 2, 3 and 4 give true, while 0, 1, 5 and negative codes
			// give false.
			if ((severity >= Minor) && (severity <= Critical)) {
				returnVal = true;
			}
			return returnVal;
		}

	}

	public static class AdditionalText {

		/**
		 * Additional info constant name.
		 */
		public static final String Name = "AdditionalText";

	}

	/**
	 * Event type, i.e. whether the alarm is raised or ceased.
	 */
	public static final class RaiseCease {

		/** Indicates that the alarm is a raise alarm */
		public final static int RAISE_ALARM = 1;
		/** Indicates that the alarm is a cease alarm */
		public final static int CEASE_ALARM = 2;

		/** The raise String **/
		public final static String RAISE_ALARM_STRING = "Raise";

		/** The cease String **/
		public final static String CEASE_ALARM_STRING = "Cease";

		/**
		 * Private constructor that never gets called since this class only
		 * contains static methods.
		 */
		private RaiseCease() {
		}

		/**
		 * Returns the corresponding text for all the different values of event
		 * type
		 * 
		 * @param eventType
		 *            The event to map the text to
		 * @return The text of the event
		 */
		public static String getText(final int eventType) {
			String returnString;
			switch (eventType) {
			case RAISE_ALARM:
				returnString = RAISE_ALARM_STRING;
				break;

			case CEASE_ALARM:
				returnString = CEASE_ALARM_STRING;
				break;

			// Any code other than 1 or 2, including 0, maps to "Unknown".
			default:
				/* There is no text representation of this value, return Unknown */
				returnString = AlarmUtilities.Unknown;
				break;
			}
			return returnString;
		}
	}

	/**
	 * Class that defines the different states an alarm can be in.
	 */
	public static final class State {

		/** State is inactive */
		public final static int INACTIVE = 0;
		/** State is raised, i.e. the alarm is raised */
		public final static int RAISED = 1;
		/** State is acknowledged */
		public final static int ACKNOWLEDGED = 2;
		/** State is ceased */
		public final static int CEASED = 3;
		/** State is final */
		public final static int FINAL = 4;

		/** Text to use for inactive alarm */
		public final static String INACTIVE_STATE_STARING = "Inactive";
		/** Text to use for active alarm */
		public final static String RAISED_STATE_STRING = "Active";
		/** Text to use for acknowledged alarm */
		public final static String ACKNOWLEDGED_STATE_STRING = "Acknowledged";
		/** Text to use for ceased alarm */
		public final static String CEASED_STATE_STRING = "Ceased";
		/** Text to use for final alarm */
		public final static String FINAL_STATE_STRING = "Cleared";

		/**
		 * Private constructor that never gets called since this class only
		 * contains static methods.
		 */
		private State() {
		}

		/**
		 * Returns the corresponding text for an alarm state
		 * 
		 * @param eventType
		 *            The state to map the text to
		 * @return The text of the state
		 */
		public static String getText(final int eventType) {
			String returnString;
			switch (eventType) {
			case INACTIVE:
				returnString = INACTIVE_STATE_STARING;
				break;

			case RAISED:
				returnString = RAISED_STATE_STRING;
				break;

			case ACKNOWLEDGED:
				returnString = ACKNOWLEDGED_STATE_STRING;
				break;

			case CEASED:
				returnString = CEASED_STATE_STRING;
				break;

			// FINAL is shown as "Cleared" and RAISED as "Active", so the text differs from the
			// constant names.
			case FINAL:
				returnString = FINAL_STATE_STRING;
				break;

			default:
				/* There is no text representation of this value, return Unknown */
				returnString = AlarmUtilities.Unknown;
				break;
			}
			return returnString;
		}
	}

	/**
	 * Inserts the item before the first element that compares greater than it.
	 * Returns false without inserting if an equal element is already present.
	 */
	public static boolean insertInSortedList(
			final List<NotificationInfo> list, final NotificationInfo item) {

		boolean added = false;

		/*
		 * Loop through the list until we find an element that the new item
		 * sorts before.
		 */
		final ListIterator<NotificationInfo> iterator = list.listIterator();

		// The list must already be in ascending compareTo order, otherwise the result is not
		// sorted. Example: inserting 4 into [1, 3, 5] stops at 5 and gives [1, 3, 4, 5].
		while (iterator.hasNext()) {
			final int comparison = item.compareTo(iterator.next());

			if (comparison < 0) {
				// After next(), previousIndex() is the index of the element just compared, so the
				// item lands right before it. The list is changed behind the iterator, so the loop
				// must stop at once; using the iterator again would throw
				// ConcurrentModificationException on the standard java.util lists.
				list.add(iterator.previousIndex(), item);
				added = true;
				break;
			}
			// An equal element counts as a duplicate: false is returned and the list is unchanged.
			if (comparison == 0) {
				return added;
			}
		}

		/* If we reached the end we add it on the end */
		if (!added) {
			// Reached when no element compares greater, including when the list is empty.
			list.add(item);
			added = true;
		}

		return added;

	}
	
	/** Returns whether Enhanced Alarm utility License is available or not at runtime */
	public static boolean checkEnhancedAlarmUtilityLicense() {
		boolean licenseAvailable = false;
		try {
			// Queried on every call rather than cached, so a license change shows up at the next
			// handler lookup.
			licenseAvailable = Services
					.isLicensedItem("CXC4010200/177");
		} catch (ServiceNotAvailableException e) {
			// An unavailable license service counts as no license. Other exceptions propagate to
			// the caller.
			licenseAvailable = false;
		}
		return licenseAvailable;

	}

}
