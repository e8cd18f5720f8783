package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rating engine settings of an activity move to the server's rating engine pool once, and
 * only when they differ from the pool's.
 */
public class EREPoolProfileTest {

	@Test
	public void activitySettingsMoveToThePoolOnce() throws Exception {
		EREPoolProfile thePool = new EREPoolProfile(null);
		EreLibProfile theActivity = new EreLibProfile(null);
		assertFalse(thePool.needsMigrate(theActivity));

		theActivity.managerfile.setValueAsString("rating.xml");
		theActivity.userList.setMatrixValue(new Object[][] {{"admin", "secret"}});
		assertTrue(thePool.needsMigrate(theActivity));
		thePool.migrateActivity(theActivity);
		assertTrue(thePool.isModified());
		assertEquals("rating.xml", thePool.managerfile.getValueAsString());
		assertEquals("secret", thePool.userList.getMatrixValue()[0][1]);
		assertFalse(thePool.needsMigrate(theActivity));

		theActivity.webPort.setIntValue(9000);
		theActivity.isMigrated.setBooleanValue(true);
		assertFalse(thePool.needsMigrate(theActivity));
	}
}
