/*
 * Starts a job whose Diameter Back End forwards the front end's requests to a local Diameter
 * server peer. The server's handler answers by subscriber: 2001 for alice, 4012 for others. It
 * returns no answer for "slow", so the back end's two-second message timeout has to produce the
 * reply. The client peer sends the requests, and the client, server and job are stopped in
 * finally.
 */
package cmg.stdapp.diameter;

import static cmg.stdapp.diameter.DiameterFrontEndTest.ccr;
import static cmg.stdapp.diameter.DiameterJob.send;
import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.util.IniFile;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import org.junit.Test;

/**
 * The Diameter back end between the front end of the example configuration and a credit-control
 * server on this machine that answers by the subscriber, and leaves one unanswered.
 */
public class DiameterBackEndTest {

	@Test
	public void theServersAnswerComesBackIntoTheMapEventAndNoAnswerTimesOut() throws Exception {
		int port = JobRun.freePort();
		int serverPort = JobRun.freePort();
		// Subscription-Id is grouped with Subscription-Id-Type first, as ccr builds it, so get(1)
		// is Subscription-Id-Data. A null return sends no answer, and unreadable data is answered
		// with 5004.
		DiameterStack server = DiameterJob.peer("server.peer", serverPort, 0, request -> {
			try {
				String user = request.getAvp(443).getDataAsGroup().get(1).getAsUTF8String();
				return user.equals("slow") ? null : request.createAnswer(user.equals("alice") ? 2001 : 4012);
			}
			catch (AvpDataException e) {
				return request.createAnswer(5004);
			}
		});
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "DiameterIn,DiameterOut");
		DiameterFrontEndTest.frontEnd(ini, port, "DiameterOut");
		ini.setValue("SYSTEM DiameterOut", "type", "Diameter Back End");
		ini.setValue("SYSTEM DiameterOut", "out", "DiameterIn");
		ini.setValue("DiameterOut.DiameterProfile", "ownDiameterIdentity", "localhost");
		ini.setValue("DiameterOut.DiameterProfile", "ownRealm", "localdomain");
		ini.setValue("DiameterOut.DiameterProfile", "ownListenerPort", String.valueOf(JobRun.freePort()));
		// The routing tree entry points the back end at the server peer's loopback port.
		ini.setValue("DiameterOut.DiameterProfile", "realmRoutingTree", "peer,aaa://127.0.0.1:" + serverPort + ",127.0.0.1,,0,4,0;");
		// The two-second timeout is well below the client's ten-second wait, so the "slow" request
		// is still answered in time.
		ini.setValue("DiameterOut.DiameterSessionProfile", "messageTimeoutSeconds", "2");
		ini.setValue("DiameterOut.DiameterEditorProfile", "textEditorString",
				TextEditorProperty.toHexString(DiameterFrontEndTest.protocol().getBytes()));
		DiameterJob job = new DiameterJob("DiameterBackEnd", ini, true);
		DiameterStack client = DiameterJob.peer("client.peer", 0, port, null);
		try {
			Thread.sleep(1500);
			assertEquals(2001, send(ccr(client, 272, "alice"), 10000).getResultCode());
			assertEquals(4012, send(ccr(client, 272, "bob"), 10000).getResultCode());
			// the back end's time-out sets the failure's Result-Code 1, which the front end answers
			assertEquals(1, send(ccr(client, 272, "slow"), 10000).getResultCode());
		}
		finally {
			client.stop();
			server.stop();
			job.stop();
		}
	}
}
