/*
 * Builds two DiameterJobs joined by Connector systems. In the front job, DiameterIn takes client
 * requests and passes them to its connector Out. The back job's connector In hands each request to
 * the Decide formatter, whose result goes back through In. Out then returns it to DiameterIn,
 * which answers the client. The run method builds both jobs for either connector kind, sends two
 * requests and stops everything.
 */
package cmg.stdapp.diameter;

import static cmg.stdapp.diameter.DiameterFrontEndTest.ccr;
import static cmg.stdapp.diameter.DiameterJob.send;
import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.stdapp.connector.MapEventAvpHelper;

import com.ericsson.cm.common.util.IniFile;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Credit-control requests taken by the Diameter front end of one configuration and decided by a
 * Java formatter of another, the map event passing between them through connectors.
 */
public class ConnectorJobTest {

	/**
	 * The profile arguments are key/value pairs taken two at a time. An odd count would run past
	 * the end of the array.
	 */
	private static void connector(IniFile ini, String name, String next, String... profile) {
		ini.setValue("SYSTEM " + name, "type", "Connector");
		ini.setValue("SYSTEM " + name, "out", next);
		for (int i = 0; i < profile.length; i += 2) {
			ini.setValue(name + ".ConnectorProfile", profile[i], profile[i + 1]);
		}
	}

	/**
	 * The sender options configure the front job's Out connector, and the receiver options
	 * configure the back job's In connector.
	 */
	private static void run(String kind, String[] sender, String[] receiver) throws Exception {
		int port = JobRun.freePort();
		IniFile back = new IniFile();
		back.setValue("OVERALL_PROPERTIES", "systems", "In,Decide");
		connector(back, "In", "Decide", receiver);
		back.setValue("SYSTEM Decide", "type", "Java Formatter");
		back.setValue("SYSTEM Decide", "out", "In");
		back.setValue("Decide.JavaFormatterEditorProfile", "textEditorString", DiameterFrontEndTest.formatter(
				"data.setValue(\"Result-Code\", \"alice\".equals(data.getValue(\"Subscription-Id-Subscription-Id-Data\")) ? 2001 : 4012);"));
		IniFile front = new IniFile();
		front.setValue("OVERALL_PROPERTIES", "systems", "DiameterIn,Out");
		DiameterFrontEndTest.frontEnd(front, port, "Out");
		connector(front, "Out", "DiameterIn", sender);
		// The back job is built before the front job, so its receiving connector already exists
		// when the front job's connector is created.
		DiameterJob backJob = new DiameterJob(kind + "Back", back);
		DiameterJob frontJob = new DiameterJob(kind + "Front", front);
		DiameterStack client = DiameterJob.peer("client.peer", 0, port, null);
		try {
			// Gives the client's Diameter connection time to come up before the first request.
			Thread.sleep(1500);
			assertEquals(2001, send(ccr(client, 272, "alice"), 10000).getResultCode());
			assertEquals(4012, send(ccr(client, 272, "bob"), 10000).getResultCode());
		}
		finally {
			client.stop();
			frontJob.stop();
			backJob.stop();
		}
	}

	@Test
	public void theMapEventPassesThroughTheInternalConnector() throws Exception {
		// configName matches the back job's name, kind + "Back", and activityName is its receiving
		// connector.
		run("Internal", new String[] {"connectToPeer", "true", "activityName", "In", "configName", "InternalBack"},
				new String[0]);
	}

	@Test
	public void aListOfMapsInTheMapEventCrossesTheConnectorAvp() {
		Map<String, Object> theMap = new HashMap<String, Object>();
		theMap.put("units", Arrays.asList(new HashMap<String, Object>(Collections.singletonMap("time", 60))));
		theMap.put("user", "alice");
		// The nested list of maps must survive a round trip from map to AVPs and back unchanged.
		assertEquals(theMap, MapEventAvpHelper.avpsToMap(MapEventAvpHelper.mapToAvps(theMap), new HashMap<String, Object>()));
	}

	@Test
	public void theMapEventPassesThroughTheExternalFrontAndBackEndConnectors() throws Exception {
		// The same port is the front connector's peerPort and the back connector's listenerPort,
		// which is how the two meet.
		String port = String.valueOf(JobRun.freePort());
		run("External", new String[] {"isExternal", "true", "connectToPeer", "true", "peerPort", port,
				"listenerPort", String.valueOf(JobRun.freePort())}, new String[] {"isExternal", "true", "listenerPort", port});
	}
}
