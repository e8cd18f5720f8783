/*
 * Runs SCAP server configurations built by SCAPv1JobTest.scapServer through the node's SCAP
 * Diameter pool. A class setup, run once before any test, points the pool's own URI at a free
 * local port. Three tests hand a server configuration and a client type to SCAPv1JobTest.run,
 * which expects 2001 for "alice" and 4012 for "bob". The host test instead starts configurations
 * directly through DiameterJob and expects the second and third that share a host to be refused.
 */
package cmg.stdapp.diameter;

import static cmg.stdapp.diameter.DiameterFrontEndTest.formatter;
import static org.junit.Assert.fail;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterPoolProfile;
import com.ericsson.cm.common.util.IniFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node's SCAP Diameter pool: the SCAP Diameter front end on it, which the SCAP v1 back end of
 * another configuration asks, and the CCN Diameter proxy, which relays through it to the SCAP v1
 * front end of another configuration; Java formatters answer.
 */
public class SCAPDiameterJobTest {

	/**
	 * Shared between the setup and the tests: the back ends use it as their serverURI, so their
	 * requests reach the SCAP Diameter front end only through the pool.
	 */
	private static String poolUri;

	/**
	 * The pool URI goes into the node's system settings before any configuration starts;
	 * DiameterJob.node() also initializes the node on its first call.
	 */
	@BeforeClass
	public static void pointThePoolAtThisMachine() throws Exception {
		poolUri = "aaa://localhost:" + JobRun.freePort();
		DiameterJob.node().getSystemSettings().getConnectionPoolProfile(SCAPDiameterPoolProfile.class).ownURI.setValueAsString(poolUri);
	}

	@Test
	public void theScapDiameterFrontEndAnswersThroughTheNodesPool() throws Exception {
		// The server's front end is given no ownURI of its own, unlike the SCAP v1 one in
		// SCAPv1JobTest, so it can only be reached through the pool at poolUri.
		SCAPv1JobTest.run("ScapDiameter", SCAPv1JobTest.scapServer("SCAP Diameter", "SCAPDiameterActivityProfile"),
				"SCAP v1 Back End", "SCAPv1BackEndProfile", "ownURI", "aaa://localhost:" + JobRun.freePort(), "serverURI", poolUri);
	}

	@Test
	public void theScapBackEndSendsTheRequestedAmountOfMoneyUnchanged() throws Exception {
		IniFile server = SCAPv1JobTest.scapServer("SCAP Diameter", "SCAPDiameterActivityProfile");
		// 2.01 times a million is just below 2010000 as a double
		server.setValue("Decide.JavaFormatterEditorProfile", "textEditorString", formatter("data.setValue(\"ReturnCode\", "
				+ "\"alice\".equals(data.getValue(\"SubscriptionIDData\")) && Math.abs(Double.parseDouble("
				+ "String.valueOf(data.getValue(\"RequestedUnitValue\"))) - 2.01) < 1e-9 ? 2001 : 4012);"));
		// The server's formatter replaces the default one and answers 2001 only for alice with an
		// amount within 1e-9 of the 2.01 that the client's ToScap formatter sets. An amount
		// altered on the way gives alice 4012, which fails run's first assertion.
		SCAPv1JobTest.run("ScapDiameterMoney", server, "SCAP v1 Back End", "SCAPv1BackEndProfile",
				"ownURI", "aaa://localhost:" + JobRun.freePort(), "serverURI", poolUri);
	}

	@Test
	public void aHostServedByOneScapFrontEndIsRefusedToOthersAlsoAfterARefusal() throws Exception {
		// The one IniFile, with its host table entry, is reused for all three configurations, so
		// each claims the same host.
		IniFile server = SCAPv1JobTest.scapServer("SCAP Diameter", "SCAPDiameterActivityProfile", "hostTable", "client.host;");
		DiameterJob first = new DiameterJob("ScapHostFirst", server);
		try {
			for (String name : new String[] {"ScapHostSecond", "ScapHostThird"}) {
				try {
					// Starting is expected to throw; if it does not, the job is stopped before the
					// test fails.
					new DiameterJob(name, server).stop();
					fail(name + " serves the host of ScapHostFirst");
				}
				catch (IllegalConfigurationException e) {
					// DiameterJob registers the configuration on the node before starting it, so a
					// refused one must be removed here. Otherwise the next name could not be tried
					// cleanly.
					DiameterJob.node().removeConfiguration(new ConfigRevId(name, 1).getConfigId());
				}
			}
		}
		finally {
			// Runs even when an assertion fails, so the host's first owner does not outlive the
			// test.
			first.stop();
		}
	}

	@Test
	public void theCcnProxyRelaysToTheConfiguredPeerAndAnswersBack() throws Exception {
		// The same URI is the SCAP v1 front end's ownURI in the server and the proxy's serverURI
		// in the client.
		String uri = "aaa://127.0.0.1:" + JobRun.freePort();
		SCAPv1JobTest.run("Ccn", SCAPv1JobTest.scapServer("SCAP v1 Front End", "SCAPv1FrontEndProfile", "ownURI", uri),
				"CCN Diameter Proxy", "DiameterMapEventProfile", "serverURI", uri);
	}
}
