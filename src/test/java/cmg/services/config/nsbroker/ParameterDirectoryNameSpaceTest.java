/*
 * Checks that the parameters of a parameter directory can be read through the broker under a name
 * space, and that "Server." keys resolve to system properties. Failed lookups and writes are
 * reported to a fault handler and do not throw.
 */
package cmg.services.config.nsbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.FaultReceiver;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The "configuration" name space, which hands the business logic the parameters of the
 * configuration's parameter directory through the broker.
 */
public class ParameterDirectoryNameSpaceTest {

	@Test
	public void theBrokerAnswersFromTheParameterDirectoryAndRefusesChanges() throws Exception {
		// The profile belongs to no system; only its parameter table is used.
		ParameterDirectoryProfile theProfile = new ParameterDirectoryProfile(null);
		theProfile.parameters.setMatrixValue(new Object[][] { { "rate", "12" } });
		final List<String> theFaults = new ArrayList<String>();
		ParameterDirectoryNameSpace theNameSpace = new ParameterDirectoryNameSpace("configuration",
				new ParameterDirectoryService(theProfile));
		// The fault handler records each report as text in arrival order, so the final assert
		// checks both the kinds of fault and their order.
		theNameSpace.setFaultHandler(new FaultReceiver() {
			public void missingParameter(Object aParameter) {
				theFaults.add("missing " + aParameter);
			}

			public void accessDenied(Object aParameter, String anOperation) {
				theFaults.add(anOperation + " " + aParameter);
			}

			public void error(String aText) {
				theFaults.add(aText);
			}
		});
		NameSpaceBrokerImpl theBroker = new NameSpaceBrokerImpl();
		theBroker.addNameSpaceHandler(theNameSpace);

		// The broker takes the "configuration." prefix off the key and asks that name space for
		// "rate".
		assertEquals("12", theBroker.get("configuration.rate"));
		// An unknown parameter gives null and reports "missing speed".
		assertNull(theBroker.get("configuration", "speed"));
		// Writes are refused: put returns null, reports "put rate", and leaves the value at 12.
		assertNull(theNameSpace.put("rate", "13"));
		assertEquals("12", theBroker.get("configuration.rate"));
		// containsKey adds no fault; the list still holds just two entries.
		assertFalse(theNameSpace.containsKey("speed"));
		assertEquals("[missing speed, put rate]", theFaults.toString());
	}

	@Test
	public void theBrokerAnswersAServerKeyFromTheSystemProperties() {
		NameSpaceBrokerImpl theBroker = new NameSpaceBrokerImpl();
		theBroker.addNameSpaceHandler(NameSpaceFactory.createSystemPropertyHandler());

		// The "Server." prefix is removed and the rest of the key is read as a system property.
		assertEquals(System.getProperty("java.version"), theBroker.get("Server.java.version"));
	}
}
