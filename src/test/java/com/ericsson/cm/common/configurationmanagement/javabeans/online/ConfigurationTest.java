/*
 * Loads the example configuration from etc against the model returned by Model.read. It then
 * checks the systems and profiles, a save and reload, configurations that break the model,
 * revision keys and runtime changes. Every load goes through load, which builds a new
 * Configuration for revision Example 1 and fills it from an IniFile. The tests rely on the
 * example's content. Its first system is DiameterIn, with one out connection to the second system,
 * listener port 3868 and reconnect time 30.
 */
package com.ericsson.cm.common.configurationmanagement.javabeans.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.services.Activity;
import cmg.services.BaseSystemHelper;
import cmg.services.config.diff.ConfigCompare;
import cmg.services.config.diff.DiffDescriptor;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile;
import com.ericsson.cm.common.constant.ConfigType;
import com.ericsson.cm.common.util.IniFile;

import org.junit.Test;

/**
 * A configuration read from and written to its INI form, with the model of the etc folder and
 * the example configuration that ships beside it.
 */
public class ConfigurationTest {

	private static Configuration load(IniFile anIniFile) throws Exception {
		// Each call reads the model again and builds a new configuration, so tests share no state.
		Configuration theConfig = new Configuration(new ConfigRevId("Example", 1), Model.read(), 0);
		theConfig.load(anIniFile);
		return theConfig;
	}

	private static IniFile example() {
		// A new IniFile on each call keeps one test's setValue changes out of the others.
		return new IniFile("etc/example-configuration.ini");
	}

	@Test
	public void theExampleLoadsAndItsSystemsCreateTheirActivities() throws Exception {
		Configuration theConfig = load(example());

		BaseSystem[] theSystems = theConfig.getAllSystems();
		assertEquals("DiameterIn", theSystems[0].getName());
		// The out connection must be the second system object itself, not a copy; that system then
		// counts exactly one in connection.
		assertArrayEquals(new BaseSystem[] {theSystems[1]}, theSystems[0].getSettings().getOutConnections());
		assertEquals(1, theSystems[1].getSettings().getNbOfInConnections());
		assertEquals("3868", theSystems[0].getProfile(DiameterProfile.class).ownListenerPort.getValueAsString());
		assertEquals(30, theSystems[0].getProfile(DiameterProfile.class).reconnectTime.getIntValue().intValue());
		// getMainProfile must hand back the very DiameterProfile object the system holds.
		assertSame(theSystems[0].getProfile(DiameterProfile.class), BaseSystemHelper.getMainProfile(theSystems[0]));
		for (BaseSystem theSystem : theSystems) {
			// For each system, createActivity must build an object of the class its type names and
			// store it, since getActivity returns that same object.
			Activity theActivity = BaseSystemHelper.createActivity(theSystem);
			assertEquals(theSystem.getType().getActivity(), theActivity.getClass().getName());
			assertSame(theActivity, theSystem.getActivity());
		}
	}

	@Test
	public void aSavedConfigurationLoadsTheSame() throws Exception {
		Configuration theConfig = load(example());
		IniFile theSaved = new IniFile();
		// Saves into an empty in-memory IniFile, then loads it again; an equal configuration must
		// compare as DiffDescriptor.NONE.
		theConfig.save(theSaved);
		Configuration theCopy = load(theSaved);

		assertSame(DiffDescriptor.NONE, new ConfigCompare().diff(theConfig, theCopy));
		// Changing one port must show as a difference, so a compare that always returns NONE would
		// fail here.
		theCopy.getAllSystems()[0].getProfile(DiameterProfile.class).ownListenerPort.setValueAsString("3871");
		assertNotSame(DiffDescriptor.NONE, new ConfigCompare().diff(theConfig, theCopy));
	}

	@Test
	public void aConfigurationThatBreaksTheModelIsRefused() throws Exception {
		// Each row is a section, key and value written into the example. They are an unknown type,
		// an out connection naming no system, a watchDogTimeout of 5 on DiameterOut's profile, and
		// an unknown key. load must throw ConfigurationException for each.
		String[][] theFaults = {
			{"SYSTEM DiameterIn", "type", "No Such Type"},
			{"SYSTEM DiameterIn", "out", "Nowhere"},
			{"DiameterOut.DiameterProfile", "watchDogTimeout", "5"},
			{"SYSTEM DiameterOut", "x", "left"},
		};
		for (String[] theFault : theFaults) {
			// A new example for each fault keeps exactly one fault in the file.
			IniFile theFile = example();
			theFile.setValue(theFault[0], theFault[1], theFault[2]);
			try {
				load(theFile);
				fail(theFault[1] + "=" + theFault[2] + " was taken");
			} catch (ConfigurationException e) {
				// refused
			}
		}
	}

	@Test
	public void aRevisionIsKeyedApartFromItsConfiguration() {
		ConfigRevId theRevision = new ConfigRevId("Example", 7, 3, 2, ConfigType.ONLINE, "Collection");
		// getConfigId keeps 7, the name and 3 but not the last number 2, and the qualified name
		// joins the collection and the name with a slash.
		ConfigId theConfig = theRevision.getConfigId();

		assertEquals(new ConfigId(7, "Example", 3), theConfig);
		assertEquals("Collection/Example", theConfig.getSystemQualifiedName());
		assertFalse(theConfig.equals(theRevision));
		assertFalse(theRevision.equals(theConfig));
		// Revisions that differ only in the last number are not equal; the collection plays no
		// part in equality, since a revision without one equals theRevision.
		assertFalse(theRevision.equals(new ConfigRevId("Example", 7, 3, 1, ConfigType.ONLINE)));
		assertEquals(theRevision, new ConfigRevId("Example", 7, 3, 2, ConfigType.ONLINE));
	}

	@Test
	public void runtimeChangesAreAppliedAndRolledBack() throws Exception {
		Configuration theConfig = load(example());
		BaseSystem theSystem = theConfig.getSystemByName("DiameterIn");
		// Changes are keyed by system name and by profile class and field, as in
		// "DiameterProfile.ownListenerPort".
		RuntimeIniValues theChanges = new RuntimeIniValues(theConfig.getConfigRevId());
		theChanges.addChange("DiameterIn", "DiameterProfile.ownListenerPort", "3872");

		theSystem.loadRuntimeSettings(theChanges, null);
		assertEquals("3872", theSystem.getProfile(DiameterProfile.class).ownListenerPort.getValueAsString());
		// Applying the changes also records DiameterIn as the system that was assigned.
		assertArrayEquals(new String[] {"DiameterIn"}, theChanges.getAssignments(RuntimeIniValues.SYSTEMS)[0]);

		// rollbackValues gives the inverse changes, which bring the port back to 3868.
		theSystem.loadRuntimeSettings(theChanges.rollbackValues(), null);
		assertEquals("3868", theSystem.getProfile(DiameterProfile.class).ownListenerPort.getValueAsString());

		// One unknown field added to the same changes makes the whole load throw, with the field
		// name in the message.
		theChanges.addChange("DiameterIn", "DiameterProfile.noSuchField", "1");
		try {
			theSystem.loadRuntimeSettings(theChanges, null);
			fail("an unknown property was changed");
		} catch (com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException e) {
			assertTrue(e.getMessage().contains("noSuchField"));
		}
	}
}
