package com.ericsson.cm.common.faultmanagement.notification;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The notification definitions that this node knows, by notification name: those that the
 * manager handed out on registration, or those saved from an earlier registration.
 */
public final class NotificationDefinitions {

	private static volatile Map<String, NotificationInfo> myNotifications = Collections.emptyMap();

	private NotificationDefinitions() {
	}

	/**
	 * Replaces the known definitions. A null map leaves none.
	 */
	public static void setNotifications(Map<String, NotificationInfo> aNotifications) {
		myNotifications = aNotifications == null ? Collections.<String, NotificationInfo>emptyMap()
				: Collections.unmodifiableMap(new HashMap<String, NotificationInfo>(aNotifications));
	}

	public static NotificationInfo getNotificationInfo(String aName) {
		return myNotifications.get(aName);
	}

	public static NotificationInfo getNotificationInfo(int anId) {
		for (NotificationInfo theInfo : myNotifications.values()) {
			if (theInfo.getId() != null && theInfo.getId().intValue() == anId) {
				return theInfo;
			}
		}
		return null;
	}
}
