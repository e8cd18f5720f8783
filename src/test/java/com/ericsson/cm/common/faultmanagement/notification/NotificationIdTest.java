/*
 * Checks that a notification name is looked up first in the definitions sent by the manager and
 * then among the ids declared on NotificationId, and that an unknown name gives -1. Info for an id
 * is only found in the manager's definitions.
 */
package com.ericsson.cm.common.faultmanagement.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class NotificationIdTest {

	@After
	public void forgetTheDefinitions() {
		// The definitions are held statically, so they are cleared after each test to keep them
		// from leaking into other tests.
		NotificationDefinitions.setNotifications(null);
	}

	@Test
	public void namesResolveByTheManagersDefinitionsThenByTheNodesOwnIds() {
		NotificationDefinitions.setNotifications(Collections.singletonMap("ALARM_CHARGING_ERR",
				new NotificationInfo(5001, "ALARM_CHARGING_ERR", "Charging system down", "Check the link")));

		assertEquals(5001, NotificationId.getNotificationId("ALARM_CHARGING_ERR"));
		assertEquals("Charging system down", NotificationId.getNotificationInfo(5001).getDescription());
		assertEquals(NotificationId.SPBP_FE_CONN_ERROR, NotificationId.getNotificationId("SPBP_FE_CONN_ERROR"));
		assertEquals(-1, NotificationId.getNotificationId("NO_SUCH_NOTIFICATION"));
		// A built-in id has no info while the manager's definitions do not include it.
		assertNull(NotificationId.getNotificationInfo(NotificationId.SPBP_FE_CONN_ERROR));
	}
}
