/*
 * Runs a job with an SCAP RADIUS Collector that feeds a Java Formatter, which writes a rating
 * result back. A RadiusClient sends an accounting start, a stop, and a stop for a session that has
 * already been removed. The test checks the vendor attributes of each answer and the active
 * session counter. A request from a source address that is not in the host list must get no
 * answer. The var and etc paths point to the temp folder while the job is built, and the old etc
 * path is restored afterwards.
 */
package cmg.stdapp.scapr;

import static cmg.stdapp.radius.RadiusClient.attr;
import static cmg.stdapp.radius.RadiusClient.concat;
import static cmg.stdapp.radius.RadiusClient.int32;
import static cmg.stdapp.radius.RadiusClient.request;
import static cmg.stdapp.radius.RadiusClient.vsa;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;
import cmg.services.JobRun;
import cmg.services.Services;
import cmg.services.config.TextEditorProperty;
import cmg.stdapp.radius.RadiusClient;

import com.ericsson.cm.common.util.IniFile;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The SCAP RADIUS collector in a job with a Java Formatter that rates the session, and a client
 * on this machine that starts and stops a session.
 */
public class SCAPRadiusCollectorTest {

	/**
	 * The vendor id given to every vendor attribute the test sends.
	 */
	private static final int ERICSSON = 10923;
	private JobRun job;
	private RadiusClient client;

	/**
	 * Either field can still be null if the test failed before setting it.
	 */
	@After
	public void stop() {
		if (job != null) {
			job.stop();
		}
		if (client != null) {
			client.close();
		}
	}

	/** The vendor attributes of the answer, by type. */
	private static Map<Integer, byte[]> answer(byte[] response) throws Exception {
		assertEquals(5, response[0]);
		Map<Integer, byte[]> attrs = new HashMap<Integer, byte[]>();
		for (Enumeration<RadiusPacketAttr> e = new RadiusPacket(response).getAttributes(); e.hasMoreElements();) {
			RadiusPacketAttr attr = e.nextElement();
			attrs.put(attr.getType(), attr.getValue());
		}
		return attrs;
	}

	private static byte[] accounting(String secret, int id, int status, int recordNumber) throws Exception {
		byte[] subscription = concat(attr(11, int32(0)), attr(12, "4670123"));
		return request(4, id, secret, attr(4, new byte[] {127, 0, 0, 1}), attr(40, int32(status)), attr(44, "s-1"),
				vsa(ERICSSON, 14, int32(recordNumber)), vsa(ERICSSON, 16, int32(60)), vsa(ERICSSON, 9, subscription));
	}

	@Test
	public void aSessionIsRatedByTheWorkflowAndAnsweredWithTheGrantedUnitsButNotForAnUnlistedHost() throws Exception {
		int port = JobRun.freeDatagramPort();
		// The Origin-State-Id counter file is kept in the etc folder named at the start.
		System.setProperty("cmg.path.var", System.getProperty("java.io.tmpdir"));
		// The etc path is resolved while cmg.path.etc still holds its old value. The temp folder
		// is set only for building the job.
		Services.getEtcPath();
		// `setProperty` returns the previous value, which is kept for the restore below.
		String etc = System.setProperty("cmg.path.etc", System.getProperty("java.io.tmpdir"));
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Scapr,Rate");
		ini.setValue("SYSTEM Scapr", "type", "SCAP RADIUS Collector");
		ini.setValue("SYSTEM Scapr", "out", "Rate");
		ini.setValue("Scapr.SCAPCollProfile", "port", String.valueOf(port));
		// Paired with the 800 ms wait after the stop, which lets a stopped session be removed.
		ini.setValue("Scapr.SCAPCollProfile", "removeSessionPeriod", "200");
		ini.setValue("Scapr.HostProfile", "hostlist", "127.0.0.1,scap;");
		ini.setValue("SYSTEM Rate", "type", "Java Formatter");
		ini.setValue("SYSTEM Rate", "out", "Scapr");
		// The formatter's source is stored hex-encoded. It gives Result-Code 2001 for subscription
		// 4670123 and 5030 for any other, and it always grants 600 units of type 3, exponent 0,
		// currency 752.
		ini.setValue("Rate.JavaFormatterEditorProfile", "textEditorString", TextEditorProperty.toHexString((
				"public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n"
				+ "  boolean known = \"4670123\".equals(data.getValue(\"Subscription-Id-Data\"));\n"
				+ "  data.setValue(\"Result-Code\", known ? 2001 : 5030);\n"
				+ "  data.setValue(\"Granted-Unit-Type\", 3);\n  data.setValue(\"Granted-Unit-Digits\", 600);\n"
				+ "  data.setValue(\"Granted-Unit-Exponent\", 0);\n  data.setValue(\"Currency-Code\", 752);\n }\n}\n").getBytes()));
		try {
			job = new JobRun("ScaprJob", ini);
		} finally {
			// Puts cmg.path.etc back as it was, clearing it if it was unset, even when building
			// the job fails.
			if (etc == null) {
				System.clearProperty("cmg.path.etc");
			} else {
				System.setProperty("cmg.path.etc", etc);
			}
		}
		client = new RadiusClient("scap", 5000);

		Map<Integer, byte[]> start = answer(client.exchange(accounting("scap", 1, 1, 1), port));
		assertArrayEquals(int32(2001), start.get(15));
		// Vendor type 3 nests the formatter's values: 4 is the unit type, 5 is a group of digits
		// (6) and exponent (7), and 8 is the currency.
		assertArrayEquals(concat(attr(4, int32(3)), attr(5, concat(attr(6, int32(600)), attr(7, int32(0)))),
				attr(8, int32(752))), start.get(3));
		// The record number and vendor type 16 from the request come back unchanged.
		assertArrayEquals(int32(1), start.get(14));
		assertArrayEquals(int32(60), start.get(16));
		assertEquals(1, job.counter("sessions.active"));

		Map<Integer, byte[]> stop = answer(client.exchange(accounting("scap", 2, 2, 2), port));
		assertArrayEquals(int32(2001), stop.get(15));
		// A stop is answered without granted units.
		assertNull(stop.get(3));
		// Longer than the removal period, so the stopped session is gone before the counter is
		// read.
		Thread.sleep(800);
		assertEquals(0, job.counter("sessions.active"));
		// A stop for a session that is no longer known is answered with Unknown-Session-Id.
		assertArrayEquals(int32(5002), answer(client.exchange(accounting("scap", 3, 2, 3), port)).get(15));

		// A host that the secret table does not list gets no answer, whatever secret it signs with.
		DatagramSocket unlisted = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
		try {
			unlisted.setSoTimeout(1000);
			byte[] request = accounting("secret", 4, 1, 1);
			unlisted.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), port));
			unlisted.receive(new DatagramPacket(new byte[4096], 4096));
			fail("a host that is not in the secret table was answered");
		} catch (SocketTimeoutException e) {
			// A timeout is the expected outcome, and no session was started by the unanswered
			// request.
			assertEquals(0, job.counter("sessions.active"));
		} finally {
			unlisted.close();
		}
	}
}
