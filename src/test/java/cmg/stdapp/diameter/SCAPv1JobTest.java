package cmg.stdapp.diameter;

import static cmg.stdapp.diameter.DiameterFrontEndTest.ccr;
import static cmg.stdapp.diameter.DiameterFrontEndTest.formatter;
import static cmg.stdapp.diameter.DiameterJob.send;
import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;

import com.ericsson.cm.common.util.IniFile;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;

import org.junit.Test;

/**
 * Credit-control requests of a Diameter front end turned into SCAP accounting requests, which the
 * SCAP v1 back end sends to the SCAP v1 front end of another configuration, where a Java
 * formatter decides the answer.
 */
public class SCAPv1JobTest {

	/** A configuration of the SCAP front end of the type, with a session container, whose answer a Java formatter decides */
	static IniFile scapServer(String type, String profile, String... values) {
		IniFile server = new IniFile();
		server.setValue("OVERALL_PROPERTIES", "systems", "ScapIn,Decide,Sessions");
		server.setValue("SYSTEM ScapIn", "type", type);
		server.setValue("SYSTEM ScapIn", "out", "Decide");
		server.setValue("ScapIn." + profile, "containerName", "Sessions");
		for (int i = 0; i < values.length; i += 2) {
			server.setValue("ScapIn." + profile, values[i], values[i + 1]);
		}
		server.setValue("SYSTEM Sessions", "type", "Container");
		server.setValue("SYSTEM Decide", "type", "Java Formatter");
		server.setValue("SYSTEM Decide", "out", "ScapIn");
		server.setValue("Decide.JavaFormatterEditorProfile", "textEditorString",
				formatter("data.setValue(\"ReturnCode\", \"alice\".equals(data.getValue(\"SubscriptionIDData\")) ? 2001 : 4012);"));
		return server;
	}

	/**
	 * Runs the server configuration and one whose Diameter front end hands credit-control requests,
	 * made SCAP accounting requests for 2.01 of money, to a SCAP client of the type, and answers them
	 * with its ReturnCode.
	 */
	static void run(String name, IniFile server, String type, String profile, String... values) throws Exception {
		int port = JobRun.freePort();
		IniFile client = new IniFile();
		client.setValue("OVERALL_PROPERTIES", "systems", "DiameterIn,ToScap,ScapOut,FromScap");
		DiameterFrontEndTest.frontEnd(client, port, "ToScap");
		client.setValue("SYSTEM ToScap", "type", "Java Formatter");
		client.setValue("SYSTEM ToScap", "out", "ScapOut");
		client.setValue("ToScap.JavaFormatterEditorProfile", "textEditorString", formatter(
				"data.setValue(\"SessionID\", data.getValue(\"Session-Id\")); data.setValue(\"AccountingRecordType\", \"1\");"
				+ "data.setValue(\"AccountingRecordNumber\", \"0\"); data.setValue(\"EventTimeStamp\", \"1\");"
				+ "data.setValue(\"SubscriptionIDType\", \"0\"); data.setValue(\"SubscriptionIDData\", data.getValue(\"Subscription-Id-Subscription-Id-Data\"));"
				+ "data.setValue(\"RequestedUnitType\", \"3\"); data.setValue(\"RequestedUnitValue\", \"2.01\"); data.setValue(\"RequestedCurrencyCode\", \"978\");"));
		client.setValue("SYSTEM ScapOut", "type", type);
		client.setValue("SYSTEM ScapOut", "out", "FromScap");
		for (int i = 0; i < values.length; i += 2) {
			client.setValue("ScapOut." + profile, values[i], values[i + 1]);
		}
		client.setValue("SYSTEM FromScap", "type", "Java Formatter");
		client.setValue("SYSTEM FromScap", "out", "DiameterIn");
		client.setValue("FromScap.JavaFormatterEditorProfile", "textEditorString",
				formatter("data.setValue(\"Result-Code\", data.getValue(\"ReturnCode\"));"));
		DiameterJob serverJob = new DiameterJob(name + "Server", server);
		DiameterJob clientJob = new DiameterJob(name + "Client", client, true);
		DiameterStack peer = DiameterJob.peer("client.peer", 0, port, null);
		try {
			Thread.sleep(1500);
			assertEquals(2001, send(ccr(peer, 272, "alice"), 10000).getResultCode());
			assertEquals(4012, send(ccr(peer, 272, "bob"), 10000).getResultCode());
		}
		finally {
			peer.stop();
			serverJob.stop();
			clientJob.stop();
		}
	}

	@Test
	public void theScapServersAnswerComesBackThroughTheScapBackEnd() throws Exception {
		String uri = "aaa://localhost:" + JobRun.freePort();
		run("ScapV1", scapServer("SCAP v1 Front End", "SCAPv1FrontEndProfile", "ownURI", uri), "SCAP v1 Back End",
				"SCAPv1BackEndProfile", "ownURI", "aaa://localhost:" + JobRun.freePort(), "serverURI", uri);
	}
}
