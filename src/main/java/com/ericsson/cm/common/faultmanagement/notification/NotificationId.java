/*
 * Maps notification names to numeric ids and looks up notification definitions. getNotificationId
 * first asks NotificationDefinitions, which holds what the manager handed out. Only if that gives
 * no id does it fall back to the public int constants of this class, found by reflection on the
 * field name, and any other name yields UNKNOWN. The two getNotificationInfo methods only delegate
 * to NotificationDefinitions, so they see the definitions alone and never the constants. Results
 * therefore depend on whether NotificationDefinitions.setNotifications has been called, and with
 * what.
 */
package com.ericsson.cm.common.faultmanagement.notification;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The ids of the notifications that a node sends. The node's own notifications have the
 * constants below; the others, such as those of the modules, are known by name from the
 * notification definitions that the manager hands out (see {@link NotificationDefinitions}).
 */
public final class NotificationId {

	/** The id of a notification that is not known. */
	public static final int UNKNOWN = -1;

	/**
	 * getNotificationId finds these constants by their exact field name, so renaming one changes
	 * which names resolve, and the value it returns is the number written here; ids 1 to 88 are
	 * each used once.
	 */
	public static final int ACCOUNTFINDER_LOOKUP_PRIMARY_CONN_ESTAB_ERROR = 1;
	public static final int ACCOUNTFINDER_LOOKUP_PRIMARY_CONN_ESTAB_ERROR_CEASE = 2;
	public static final int ACCOUNTFINDER_LOOKUP_SECONDARY_CONN_ESTAB_ERROR = 3;
	public static final int ACCOUNTFINDER_LOOKUP_SECONDARY_CONN_ESTAB_ERROR_CEASE = 4;
	public static final int BUSINESS_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION = 5;
	public static final int BUSINESS_LOGIC_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION = 6;
	public static final int COMPONENT_RESTARTED = 7;
	public static final int COMPONENT_TERMINATED = 8;
	public static final int CONFIG_DRAINING = 9;
	public static final int CONFIG_STARTED = 10;
	public static final int CONFIG_STOPPED = 11;
	public static final int CONGESTION_ACTIVE_LEVEL_CHANGED = 12;
	public static final int CONGESTION_LEVEL_ACTIVE = 13;
	public static final int CONGESTION_NOT_ACTIVE = 14;
	public static final int FILE_READ_ERROR = 15;
	public static final int FILE_TRANSFER_THROUGH_FTP_FAILED = 16;
	public static final int FILE_TRANSFER_THROUGH_FTP_RECOVERED = 17;
	public static final int FILE_WRITE_ERROR = 18;
	public static final int FILE_WRITE_ERROR_CEASE = 19;
	public static final int GTPP_BE_CDR_WRITTEN_TO_FILE = 20;
	public static final int GTPP_BE_CONN_CEASE = 21;
	public static final int GTPP_BE_CONN_ERROR = 22;
	public static final int GTPP_BE_MESSAGE_TOO_LONG = 23;
	public static final int GTPP_BE_STATUS_HANDLING_NOT_CONFIGURED = 24;
	public static final int GTPP_BE_VERSION_UNSUPPORTED = 25;
	public static final int HTTP_BACK_CONN_CEASE = 26;
	public static final int HTTP_BACK_CONN_ERROR = 27;
	public static final int HTTP_STATUS_CODE_CEASE = 28;
	public static final int HTTP_STATUS_CODE_RAISE = 29;
	public static final int INTCOM_ALARMMGR_CONFIG = 30;
	public static final int INTCOM_ALARMMGR_CONFIG_CEASE = 31;
	public static final int INTCOM_ALARMMGR_LOG = 32;
	public static final int INTCOM_ALARMMGR_LOG_CEASE = 33;
	public static final int INTCOM_ALARMMGR_RMI = 34;
	public static final int INTCOM_ALARMMGR_RMI_CEASE = 35;
	public static final int INTCOM_ALARM_PROFILE = 36;
	public static final int INTCOM_ALARM_PROFILE_CEASE = 37;
	public static final int INTCOM_NODE = 38;
	public static final int INTCOM_PERFORMANCE = 39;
	public static final int INTCOM_PERFORMANCE_CEASE = 40;
	public static final int LICENSE_ABOUT_TO_EXPIRE = 41;
	public static final int LICENSE_EXPIRED = 42;
	public static final int LICENSE_NOT_AVAILABLE = 43;
	public static final int LICENSE_THROUGHPUT_EXCEEDED = 44;
	public static final int MANAGER_CONTACT_FAILED_CEASE = 45;
	public static final int MANAGER_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION = 46;
	public static final int MANAGER_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION = 47;
	public static final int NODE_LICENSE_EXPIRED = 48;
	public static final int OLM_TRANSACTION_FAILED = 49;
	public static final int PASSWORD_SETTINGS_CHANGED = 50;
	public static final int REJECTED_CDR_EXISTS_CEASE_NOTIFICATION = 51;
	public static final int REJECTED_CDR_EXISTS_NOTIFICATION = 52;
	public static final int REJECTED_CDR_NOTIFICATION = 53;
	public static final int RUNTIME_UPDATE_EVENT = 54;
	public static final int SENTINEL_CONTACT_FAILED = 55;
	public static final int SENTINEL_CONTACT_SUCCESSFUL = 56;
	public static final int SERVER_TERMINATED = 57;
	public static final int SPBP_FE_CONN_CEASE = 58;
	public static final int SPBP_FE_CONN_ERROR = 59;
	public static final int SYSTEM_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION = 60;
	public static final int SYSTEM_LOGIC_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION = 61;
	public static final int TRACER_DATABASE_ERROR = 62;
	public static final int TRACER_DATABASE_ERROR_CEASE = 63;
	public static final int TRACER_LIMIT_EXCEED_STOP = 64;
	public static final int TRACER_LIMIT_EXCEED_STOP_CEASE = 65;
	public static final int TRACER_LIMIT_EXCEED_WARN = 66;
	public static final int TRACER_LIMIT_EXCEED_WARN_CEASE = 67;
	public static final int TRACER_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION = 68;
	public static final int TRACER_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION = 69;
	public static final int TRACE_SERVER_CONNECTED = 70;
	public static final int TRACE_SERVER_NOT_CONNECTED = 71;
	public static final int TRANSACTION_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION = 72;
	public static final int TRANSACTION_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION = 73;
	public static final int UNKNOWN_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION = 74;
	public static final int UNKNOWN_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION = 75;
	public static final int USER_ADDED = 76;
	public static final int USER_DELETED = 77;
	public static final int USER_EVENT_FILE_DELETED = 78;
	public static final int USER_EVENT_FILE_TAMPERED = 79;
	public static final int USER_LOCKED = 80;
	public static final int USER_LOCKED_CEASED = 81;
	public static final int USER_LOGGED_IN = 82;
	public static final int USER_LOGGED_IN_CEASED = 83;
	public static final int USER_LOGIN_FAILURE = 84;
	public static final int USER_UPDATED = 85;
	public static final int WSBE_CONN_CEASE = 86;
	public static final int WSBE_CONN_ERROR = 87;
	public static final int GTPP_BE_MESSAGE_TOO_LONG_CEASE = 88;

	private NotificationId() {
	}

	/**
	 * Returns the id of the notification of that name: the id that the notification definitions
	 * give it, else the constant of that name, else {@link #UNKNOWN}.
	 */
	public static int getNotificationId(String aName) {
		// Definitions win: if they give a name an id, that id is returned even when a constant of
		// the same name holds another number. A null name finds no definition here, since both
		// maps that NotificationDefinitions can hold return null for a null key.
		NotificationInfo theInfo = NotificationDefinitions.getNotificationInfo(aName);
		// A definition whose id is null does not count, and the name then falls through to the
		// constants.
		if (theInfo != null && theInfo.getId() != null) {
			return theInfo.getId().intValue();
		}
		// Class.getField throws NullPointerException on a null name, so null is answered here.
		if (aName == null) {
			return UNKNOWN;
		}
		// A name that matches no field is not an error: the exceptions are swallowed and the
		// method ends with UNKNOWN.
		try {
			// getField matches public fields only and is case-sensitive, so "USER_ADDED" gives 76
			// and "user_added" gives UNKNOWN. "UNKNOWN" itself resolves to -1, the same result as
			// a miss.
			Field theField = NotificationId.class.getField(aName);
			// The static int check keeps a public field of any other kind from being read as an
			// id.
			if (Modifier.isStatic(theField.getModifiers()) && theField.getType() == int.class) {
				// A null target is allowed because the field is static.
				return theField.getInt(null);
			}
		} catch (NoSuchFieldException e) {
			// not one of the node's own notifications
		} catch (IllegalAccessException e) {
			// the constants are public
		}
		return UNKNOWN;
	}

	/**
	 * Returns the definition of the notification of that id, or null if none is known.
	 */
	public static NotificationInfo getNotificationInfo(int anId) {
		// Only the definitions are searched, in a linear scan that returns the first one with that
		// id. A constant's number alone finds nothing, so getNotificationInfo(USER_ADDED) is null
		// until the definitions hold id 76.
		return NotificationDefinitions.getNotificationInfo(anId);
	}

	/**
	 * Returns the definition of the notification of that name, or null if none is known.
	 */
	public static NotificationInfo getNotificationInfo(String aName) {
		// Exact-name lookup in the definitions; it returns null for any name they lack, even one
		// that has a constant here.
		return NotificationDefinitions.getNotificationInfo(aName);
	}
}
