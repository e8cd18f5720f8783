package cmg.stdapp.radius;

import static cmg.stdapp.radius.RadiusClient.attr;
import static cmg.stdapp.radius.RadiusClient.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.RuntimeEngine;
import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.util.IniFile;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The RADIUS front end in a job with a Java Formatter that decides the access answer and hands
 * accounting requests back to be acknowledged, and a RADIUS client on this machine.
 */
public class RadiusActivityTest {

	/**
	 * The host list and the client must use the same secret.
	 */
	private static final String SECRET = "testing123";
	private JobRun job;
	private RadiusClient client;

	@After
	public void stop() {
		// A test can fail before creating the job or the client, so each is stopped or closed only
		// if it exists.
		if (job != null) {
			job.stop();
		}
		if (client != null) {
			client.close();
		}
	}

	@Test
	public void theWorkflowAnswersAccessAndAccountingIsAcknowledged() throws Exception {
		int accessPort = JobRun.freeDatagramPort();
		int accountingPort = JobRun.freeDatagramPort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Radius,Decide");
		ini.setValue("SYSTEM Radius", "type", "RADIUS");
		ini.setValue("SYSTEM Radius", "out", "Decide");
		// Accounting requests use port, and access requests use accessPort.
		ini.setValue("Radius.RadiusProfile", "port", String.valueOf(accountingPort));
		ini.setValue("Radius.RadiusProfile", "accessPort", String.valueOf(accessPort));
		ini.setValue("Radius.RadiusProfile", "directAck", "false");
		// This 6000-byte buffer is what the long accounting request below needs.
		ini.setValue("Radius.RadiusProfile", "udpBufferSize", "6000");
		// Each hostlist entry is address,secret and ends with ';'.
		ini.setValue("Radius.HostProfile", "hostlist", "127.0.0.1," + SECRET + ";");
		ini.setValue("SYSTEM Decide", "type", "Java Formatter");
		ini.setValue("SYSTEM Decide", "out", "Radius");
		// The formatter answers an Access-Request (code 1) with Accept (2) and "Welcome" for
		// alice, and otherwise with Reject (3) and "No". Other codes pass through unchanged.
		ini.setValue("Decide.JavaFormatterEditorProfile", "textEditorString", TextEditorProperty.toHexString((
				"public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n"
				+ "  if (data.getValueAsInt(\"Header-Request-Code\") == 1) {\n"
				+ "   boolean alice = \"alice\".equals(data.getValue(\"User-Name\"));\n"
				+ "   data.setValue(\"Header-Request-Code\", alice ? 2 : 3);\n"
				+ "   data.setValue(\"Reply-Message\", alice ? \"Welcome\" : \"No\");\n  }\n }\n}\n").getBytes()));
		job = new JobRun("RadiusJob", ini);
		client = new RadiusClient(SECRET, 5000);

		// Code 1, identifier 7, with User-Name alice, User-Password and NAS-Identifier nas1.
		byte[] access = request(1, 7, SECRET, attr(1, "alice"), attr(2, "0123456789abcdef"), attr(32, "nas1"));
		byte[] accept = client.exchange(access, accessPort);
		assertEquals(2, accept[0]);
		// Attributes start after the 20-byte RADIUS header, and the only one is Reply-Message
		// (type 18).
		assertArrayEquals(attr(18, "Welcome"), Arrays.copyOfRange(accept, 20, accept.length));
		// The retransmission is counted and answered with the kept answer, without a new transaction.
		assertArrayEquals(accept, client.exchange(access, accessPort));
		assertEquals(1, job.counter("Retransmissions"));
		// User bob is answered by the formatter with Reject (3).
		byte[] reject = client.exchange(request(1, 8, SECRET, attr(1, "bob"), attr(2, "0123456789abcdef"), attr(32, "nas1")), accessPort);
		assertEquals(3, reject[0]);
		// Without NAS-Identifier or NAS-IP-Address the front end rejects the request itself.
		assertEquals(3, client.exchange(request(1, 12, SECRET, attr(1, "alice"), attr(2, "0123456789abcdef")), accessPort)[0]);

		// Acct-Status-Type 1, Acct-Session-Id and NAS-Identifier; the answer is an
		// Accounting-Response (5).
		byte[][] accounting = {attr(40, "\0\0\0\1"), attr(44, "session-1"), attr(32, "nas1")};
		assertEquals(5, client.exchange(request(4, 9, SECRET, accounting), accountingPort)[0]);
		// A request longer than 4096 bytes is read whole into the configured 6000-byte buffer.
		byte[][] longAccounting = Arrays.copyOf(accounting, 23);
		Arrays.fill(longAccounting, 3, 23, attr(25, new String(new char[250]).replace('\0', 'c')));
		assertEquals(5, client.exchange(request(4, 13, SECRET, longAccounting), accountingPort)[0]);
		// The next two requests get no answer, so a shorter timeout keeps each null to 1.5 s.
		client.setTimeout(1500);
		// A wrong secret, or a malformed attribute, is dropped.
		assertNull(client.exchange(request(4, 10, "wrong", accounting), accountingPort));
		// The bytes {32, 1} claim a length of 1, below the 2 bytes that an attribute's own type
		// and length take.
		assertNull(client.exchange(request(4, 11, SECRET, attr(44, "session-2"), new byte[] {32, 1}), accountingPort));
		assertEquals(3, job.counter("DiscardedPackets"));
	}

	@Test
	public void aSlowAnswerOutlastsDuplicateDetectionAndACongestedAccessIsRejected() throws Exception {
		int port = JobRun.freeDatagramPort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Radius,Slow");
		ini.setValue("SYSTEM Radius", "type", "RADIUS");
		ini.setValue("SYSTEM Radius", "out", "Slow");
		ini.setValue("Radius.RadiusProfile", "port", String.valueOf(port));
		// With accessPort 0, the access request below is sent to port and is still answered.
		ini.setValue("Radius.RadiusProfile", "accessPort", "0");
		ini.setValue("Radius.RadiusProfile", "directAck", "false");
		ini.setValue("Radius.RadiusProfile", "duplicateDetectionTime", "200");
		ini.setValue("Radius.HostProfile", "hostlist", "127.0.0.1," + SECRET + ";");
		ini.setValue("SYSTEM Slow", "type", "Value Router");
		job = new JobRun("RadiusSlowJob", ini);
		// The service answers later than the duplicate detection time.
		job.standIn("Slow", transaction -> {
			try {
				// The lambda cannot throw the checked InterruptedException, so it is wrapped in an
				// unchecked exception.
				Thread.sleep(600);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Sending the transaction back to Radius lets it answer the request.
			transaction.setNextActivity(job.activity("Radius"));
		});
		client = new RadiusClient(SECRET, 5000);

		// The accounting request is still answered with code 5, even though the answer comes after
		// the 200 ms window.
		assertEquals(5, client.exchange(request(4, 1, SECRET, attr(40, "\0\0\0\1"), attr(44, "s"), attr(32, "nas1")), port)[0]);
		((RuntimeEngine) job.config.getRuntimeEngine()).addInspector(anyRequest -> {
			throw new CongestionException("busy");
		});
		assertEquals(3, client.exchange(request(1, 2, SECRET, attr(1, "alice"), attr(2, "0123456789abcdef"), attr(32, "nas1")), port)[0]);
	}
}
