/*
 * Checks that a deliver_sm, which the project's SMS server sends to ESME "esme1", reaches the SMPP
 * front end and comes out as a map event carrying the text and source address. The front end's
 * initialize is expected to stop at the SMPP stack's licence check. The test therefore starts the
 * front end's connection handler itself and waits for the bind before the server delivers.
 */
package cmg.stdapp.smpp.smppFrontEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.JobRun;
import cmg.stdapp.smsserver.NextActivity;
import cmg.stdapp.smsserver.SmsServer;
import cmg.stdapp.smsserver.SmsServerTest;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import org.junit.After;
import org.junit.Test;

/**
 * An SMPP front end bound to the project's SMS server as its SMSC, on this machine.
 */
public class SmppFrontendTest {

	private JobRun job;

	@After
	public void stop() {
		job.stop();
	}

	@Test
	public void eachMessageThatTheFrontEndReceivesStartsATransaction() throws Exception {
		// Fe binds as esme1 with password secret, which matches the esmeList that smsc sets up,
		// and $port becomes the server's port.
		job = SmsServerTest.smsc(",Fe", "[SYSTEM Fe]\ntype=SMPP Front End\n[Fe.SmppFrontendProfile]\nsysId=esme1\npassword=secret\n"
				+ "encodingType=US-ASCII\nport=$port\n");
		SmsServer smsc = job.activity("Smsc");
		smsc.initialize();
		NextActivity next = new NextActivity(job.config.getSystemByName("Fe"));
		SmppFrontend frontEnd = job.activity("Fe");
		try {
			frontEnd.initialize();
			fail("bound without a licence of the SMPP stack");
		} catch (ActivitySetupException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("License key for SMPP 3.4"));
		}
		// behind the licence: what the front end starts next
		new Thread(frontEnd.new ConnectionHandler()).start();
		// Polls at most 50 times, 100 ms apart (about 5 seconds), until the server lists a
		// session; the test goes on either way.
		for (int i = 0; i < 50 && smsc.getSmscSessionList().isEmpty(); i++) {
			Thread.sleep(100);
		}
		job.run("Smsc", NextActivity.deliverSm("esme1", "Hi front end"));
		MapEvent event = next.take();
		assertEquals("Hi front end", String.valueOf(event.getParameter("MessageText")));
		// 4670123 is the source_addr that NextActivity.deliverSm puts in every deliver_sm.
		assertEquals("4670123", String.valueOf(event.getParameter("source_addr")));
	}
}
