/*
 * Checks how a logger profile's saved and changed strings, each a list of 'name,LEVEL;' pairs, are
 * merged into the saved string and applied to the loggers and their children. It also checks how
 * the tree string lists the known loggers, configuration loggers included.
 */
package com.ericsson.cm.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggerFactoryTest {

	@Test
	public void savedChangesSetTheLevelsOfTheLoggersAndTheirChildren() throws Exception {
		// The logger is created before the save, to show that a logger that already exists also
		// gets the new level.
		Logger theEarly = LoggerFactory.createLogger("business.test.B");
		LoggerProfile theProfile = new LoggerProfile(null);
		theProfile.savedString.setValueAsString("module.test.A,FINE;business.test.B,INFO;");
		// A changed pair replaces the saved pair of the same name. The malformed 'garbage' entry
		// and the NOLEVEL entry are expected to leave nothing in the saved string, and the changed
		// string is emptied by the save.
		theProfile.changedString.setValueAsString("module.test.A,WARNING;garbage;module.test.C,NOLEVEL;business.test.B,FINEST;");

		LoggerFactory.saveLoggers(theProfile);

		assertEquals("module.test.A,WARNING;business.test.B,FINEST;", theProfile.savedString.getValueAsString());
		assertEquals("", theProfile.changedString.getValueAsString());
		assertEquals(Level.FINEST, theEarly.getLevel());
		Logger theChild = LoggerFactory.createLogger("module.test.A.child");
		// The child has no level of its own, so it inherits WARNING from module.test.A and INFO is
		// not logged.
		assertFalse(theChild.isLoggable(Level.INFO));
		assertTrue(theChild.isLoggable(Level.WARNING));

		LoggerFactory.updateTreeString(Collections.singletonMap("coll", Collections.singleton("cfg")));

		String theTree = theProfile.treeString.getValueAsString();
		// The child created after the save is listed in the tree with its inherited level.
		assertTrue(theTree, theTree.contains("module.test.A.child,WARNING;"));
		// A configuration logger is listed under transaction as '[collection] configuration'.
		assertTrue(theTree, theTree.contains("transaction.[coll] cfg,"));
	}

	@Test
	public void aTraceLevelSetOnTheTransactionLoggerHoldsForTheLoggerOfAConfiguration() throws Exception {
		LoggerProfile theProfile = new LoggerProfile(null);
		theProfile.savedString.setValueAsString("transaction,FINE;");
		LoggerFactory.saveLoggers(theProfile);
		try {
			assertEquals(Level.FINE, LoggerFactory.getTranasctionLogger(new ConfigId(7, "Traced", 1)).getLevel());
		} finally {
			// The transaction level is reset afterwards so that it does not carry over into other
			// tests.
			theProfile.savedString.setValueAsString("");
			LoggerFactory.createLogger("transaction").setLevel(null);
		}
	}
}
