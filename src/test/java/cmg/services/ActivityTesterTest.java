/*
 * Builds a small configuration in INI form and runs a map event through the node's activity
 * tester, starting at Format. Format is a Java formatter that sets sum to a+b and sends the event
 * to Route, a value router that picks Big or Small by sum. Each trace item becomes a
 * "sender>receiver sum" line. Two more tests check that a formatter that fails to compile keeps
 * its configuration from starting, and that testing a configuration already assigned to the node
 * is refused and leaves that configuration in place.
 */
package cmg.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.services.at.ActivityTesterResult;
import cmg.services.config.TextEditorProperty;
import cmg.services.config.ActivityTesterConfiguration;
import cmg.services.mapevent.MapEventFactory;
import cmg.services.trace.TraceItem;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.exception.ActivityTesterException;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.util.IniFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A map event run by the node's activity tester through a Java formatter, which sets a field from
 * two others, and a value router, which picks the next system by that field's value.
 */
public class ActivityTesterTest {

	/**
	 * The formatter's source. JavaFormatterTempClass is the class name that the formatter's own
	 * compile replaces.
	 */
	private static final String FORMAT = "public class JavaFormatterTempClass { public void initialize() {} "
			+ "public void format(DataObject data) throws Exception { "
			+ "data.setValue(\"sum\", data.getValueAsInt(\"a\") + data.getValueAsInt(\"b\")); } }";

	/**
	 * The router's code maps sum > 10 to "Big", 0 to 10 to "Small" and anything below 0 to
	 * "Negative". For example a=-5, b=1 gives -4, which routes to "Negative", a name that is not
	 * linked from Route.
	 */
	private static final String ROUTE = "public void initialize() {} "
			+ "public String getRouteDestination(DataObject data) throws Exception { "
			+ "int sum = data.getValueAsInt(\"sum\"); return sum > 10 ? \"Big\" : sum >= 0 ? \"Small\" : \"Negative\"; }";

	/** The editor text as the INI file holds it */
	private static String code(String aText) {
		// Stores the source as the hex of its bytes in the platform's default charset.
		return TextEditorProperty.toHexString(aText.getBytes());
	}

	/** The server's node with the settings that it reads when it starts */
	private static ConfigurableNodeImpl node() throws Exception {
		// Keeps any cmg.path.compiled that is already set and otherwise uses target/compiled.
		System.setProperty("cmg.path.compiled", System.getProperty("cmg.path.compiled", "target/compiled"));
		StartServer.checkComponentProperties();
		ConfigurableNodeImpl theNode = (ConfigurableNodeImpl) ConfigurableNodeImpl.getInstance();
		// The node is a singleton, so it is initialised only the first time and then shared by all
		// the tests.
		if (theNode.getSystemSettings() == null) {
			theNode.initialize();
		}
		return theNode;
	}

	private static List<String> run(String aName, String a, String b) throws Exception {
		IniFile theFile = new IniFile();
		theFile.setValue("OVERALL_PROPERTIES", "name", aName);
		theFile.setValue("OVERALL_PROPERTIES", "systems", "Format,Route,Big,Small");
		theFile.setValue("JobProfile", "transactionTimeout", "5000");
		theFile.setValue("SYSTEM Format", "type", "Java Formatter");
		theFile.setValue("SYSTEM Format", "out", "Route");
		theFile.setValue("Format.JavaFormatterEditorProfile", "textEditorString", code(FORMAT));
		theFile.setValue("SYSTEM Route", "type", "Value Router");
		theFile.setValue("SYSTEM Route", "out", "Big,Small");
		theFile.setValue("Route.ValueRouterEditorProfile", "textEditorString", code(ROUTE));
		// A destination that is not one of Route's outs is sent to Big.
		theFile.setValue("Route.ValueRouterProfile", "exceptionRoute", "Big");
		// Big and Small run the same formatter, so they recompute the same sum and the trace value
		// stays the same.
		for (String theEnd : new String[] {"Big", "Small"}) {
			theFile.setValue("SYSTEM " + theEnd, "type", "Java Formatter");
			theFile.setValue(theEnd + ".JavaFormatterEditorProfile", "textEditorString", code(FORMAT));
		}
		Configuration theConfig = new Configuration(new ConfigRevId(aName, 1), Model.read(), 0);
		theConfig.load(theFile);

		// a and b are put in as strings. getValueAsInt in the formatter reads them as numbers.
		MapEvent theEvent = MapEventFactory.createDummyMapEvent();
		theEvent.put("a", a);
		theEvent.put("b", b);
		ActivityTesterResult theResult = node().handleActivityTester(theConfig,
				new ActivityTesterConfiguration(theEvent, new ActivityTesterConfiguration.StartPoint("Format"),
						Collections.<String>emptyList()));
		List<String> theTrace = new ArrayList<String>();
		for (TraceItem theItem : theResult.getTraceItems()) {
			// Reads sum from the event recorded with each trace item, so every hop shows the value
			// it carried.
			theTrace.add(theItem.getSender() + ">" + theItem.getReceiver() + " " + theItem.getMapEvent().get("sum"));
		}
		return theTrace;
	}

	@Test
	public void theFormatterSetsTheSumAndTheRouterSendsTheEventOnByIt() throws Exception {
		// 2+3 gives 5, which falls in 0 to 10, so the event goes to Small. The trace opens with
		// the start point and closes at the breakpoint after Small.
		assertEquals(Arrays.asList("-startpoint->Format 5", "Format>Route 5", "Route>Small 5", "Small>-breakpoint- 5"),
				run("Small", "2", "3"));
		// Index 2 is the router's hop. 20+3 gives 23, which is over 10, so the event goes to Big.
		assertEquals("Route>Big 23", run("Big", "20", "3").get(2));
		// a destination that is not linked takes the exception route
		assertEquals("Route>Big -4", run("Unlinked", "-5", "1").get(2));
	}

	@Test
	public void aFormatterThatDoesNotCompileKeepsItsConfigurationFromStarting() throws Exception {
		IniFile theFile = new IniFile();
		theFile.setValue("OVERALL_PROPERTIES", "name", "Broken");
		theFile.setValue("OVERALL_PROPERTIES", "systems", "Format");
		theFile.setValue("SYSTEM Format", "type", "Java Formatter");
		// Inserting int i = "s" makes the source fail to compile with the compiler's "incompatible
		// types" message.
		theFile.setValue("Format.JavaFormatterEditorProfile", "textEditorString", code(FORMAT.replace("data.setValue", "int i = \"s\"; data.setValue")));
		Configuration theConfig = new Configuration(new ConfigRevId("Broken", 1), Model.read(), 0);
		theConfig.load(theFile);
		ConfigurableNodeImpl theNode = node();
		theNode.setConfiguration(theConfig);
		try {
			// The compile error is thrown as IllegalConfigurationException with the compiler's
			// message, and the configuration is left stopped.
			theNode.start(theConfig.getConfigId());
			fail("started");
		} catch (IllegalConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("incompatible types"));
		}
		assertTrue(theConfig.getState().isStopped());
	}

	@Test
	public void anActivityTestOfAnAssignedConfigurationLeavesThatConfigurationAssigned() throws Exception {
		IniFile theFile = new IniFile();
		theFile.setValue("OVERALL_PROPERTIES", "name", "Assigned");
		theFile.setValue("OVERALL_PROPERTIES", "systems", "Format");
		theFile.setValue("SYSTEM Format", "type", "Java Formatter");
		theFile.setValue("Format.JavaFormatterEditorProfile", "textEditorString", code(FORMAT));
		Configuration theConfig = new Configuration(new ConfigRevId("Assigned", 1), Model.read(), 0);
		theConfig.load(theFile);
		ConfigurableNodeImpl theNode = node();
		// run builds a new Configuration with the same name and revision and tests it. The node
		// refuses because that name is already assigned.
		theNode.setConfiguration(theConfig);
		try {
			run("Assigned", "2", "3");
			fail("tested");
		} catch (ActivityTesterException e) {
			// already assigned to the node
		}
		// The node still holds the very object that was assigned before the test run.
		assertSame(theConfig, theNode.getConfiguration(theConfig.getConfigId()));
	}
}
