/*
 * Runs a JobRun whose GTP front end passes each request through a Java Formatter and back, and
 * plays the GTP' peer with a loopback DatagramSocket. The quota request is built by
 * GTPDataTransferRequest with a QMPPayloadHandler from the event that quotaRequest fills, sent by
 * exchange, and its answer decoded by the same request object, so both directions go through the
 * quota protocol's codec. Datagrams with a wrong length, an echo and an unknown version are then
 * compared byte for byte. The After method stops whatever the test left running.
 */
package cmg.stdapp.gtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cmg.protocols.gtp.requests.GTPDataTransferRequest;
import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.IniFile;

import ericsson.services.mms.gtp.quota.QMPPayloadHandler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * The GTP front end in a job with a Java Formatter that grants the quota, and a GTP' peer on this
 * machine that sends a QMP Service Authorization Request built by the quota protocol's own code.
 */
public class GTPActivityTest {

	/**
	 * Set to null by the test once it has stopped the job itself, so the After method does not
	 * stop it twice.
	 */
	private JobRun job;
	private DatagramSocket peer;

	@After
	public void stop() {
		if (job != null) {
			job.stop();
		}
		// The peer is still null when the test failed before creating it.
		if (peer != null) {
			peer.close();
		}
	}

	/**
	 * Sends one datagram to the job's port and waits for one answer, up to the peer's 5-second
	 * time-out; the 4096-byte buffer is trimmed to the length actually received.
	 */
	private byte[] exchange(byte[] request, int port) throws Exception {
		peer.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), port));
		DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
		peer.receive(answer);
		return Arrays.copyOf(answer.getData(), answer.getLength());
	}

	static MapEvent quotaRequest() {
		MapEvent event = MapEventFactory.createDummyMapEvent();
		// Name and value pairs in one flat array; the loop below steps by two, so the array must
		// have an even length.
		String[] values = { "GTPHeaderFirstByte", "46", "GTPHeaderMessageType", "240", "GTPHeaderLength", "0",
				"GTPHeaderSequenceNumber", "513", "GTPPacketTransferCommandIE", "126", "GTPPacketTransferCommand", "1",
				"GTPPacketTransferDataRecordIE", "252", "GTPPacketTransferLength", "0", "GTPPacketTransferNumberofRecords", "1",
				"GTPPacketTransferRecordFormat", "49", "GTPPacketTransferRecordFormatVersion", "0",
				"GTPPacketTransferRecordSecondLength", "0", "MessageType", "34", "Length", "0",
				"UserIndex_IPAddress", "10.1.2.3", "UserIndex_UserID", "alice", "SessionID", "4242", "ServiceID", "mms",
				"Quadrans", "100", "TimeStamp_StartTime", "1000", "TimeStamp_Duration", "60" };
		for (int i = 0; i < values.length; i += 2) {
			event.put(values[i], values[i + 1]);
		}
		return event;
	}

	@Test
	public void aQuotaRequestIsAnsweredWithTheGrantOfTheWorkflowAndSignallingIsAnsweredAtOnce() throws Exception {
		// The port is chosen before the job is built because the GTP profile's ownPort must name
		// it.
		int port = JobRun.freeDatagramPort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Quota,Grant");
		ini.setValue("SYSTEM Quota", "type", "GTP");
		// Quota sends to Grant and Grant sends back to Quota, so the formatter's values return to
		// the front end that answers the peer.
		ini.setValue("SYSTEM Quota", "out", "Grant");
		ini.setValue("Quota.GTPProfile", "ownPort", String.valueOf(port));
		ini.setValue("Quota.GTPProfile", "ownIPAddress", "127.0.0.1");
		ini.setValue("SYSTEM Grant", "type", "Java Formatter");
		ini.setValue("SYSTEM Grant", "out", "Quota");
		// The formatter source is stored hex-encoded; it sets GTP_CAUSE 128 and, for the user
		// alice only, Cause 0 and Quadrans 80, otherwise Cause 1 and Quadrans 0.
		ini.setValue("Grant.JavaFormatterEditorProfile", "textEditorString", TextEditorProperty.toHexString((
				"public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n"
				+ "  boolean alice = \"alice\".equals(data.getValue(\"UserIndex_UserID\"));\n"
				+ "  data.setValue(\"GTP_CAUSE\", \"128\");\n  data.setValue(\"GTPPrimeIEType\", \"255\");\n"
				+ "  data.setValue(\"ExtensionID\", \"35\");\n  data.setValue(\"Cause\", alice ? \"0\" : \"1\");\n"
				+ "  data.setValue(\"Quadrans\", alice ? \"80\" : \"0\");\n }\n}\n").getBytes()));
		job = new JobRun("GTPJob", ini);
		peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		peer.setSoTimeout(5000);

		QMPPayloadHandler handler = new QMPPayloadHandler();
		handler.setLogger(Logger.getAnonymousLogger());
		// getInstance builds the request from the quotaRequest event, and the same request object
		// later decodes the answer.
		GTPDataTransferRequest request = (GTPDataTransferRequest) new GTPDataTransferRequest(handler,
				Logger.getAnonymousLogger()).getInstance(quotaRequest());
		byte[] response = exchange(request.getInputPacket(), port);
		Map<String, String> answer = request.decodeReceiverResponse(response);
		// The answer type 241 follows the request type 240 set in quotaRequest, and the sequence
		// number 513 comes back unchanged.
		assertEquals("241", answer.get("GTPHeaderMessageType"));
		assertEquals("513", answer.get("GTPHeaderSequenceNumber"));
		// 128 and 80 can only come from the formatter, which shows the answer passed through the
		// workflow.
		assertEquals("128", answer.get("GTPPacketTransferResponseCauseValue"));
		assertEquals("0", answer.get("Cause"));
		assertEquals("80", answer.get("Quadrans"));
		assertEquals("alice", answer.get("UserIndex_UserID"));

		// A length field that does not match the record is answered with cause 193 (Invalid Message Format).
		byte[] wrongLength = request.getInputPacket();
		// Raising byte 3 by one makes the length field disagree with the record that follows.
		wrongLength[3]++;
		// The expected answer carries the sequence number 513 as the bytes 2 and 1 (2 × 256 + 1),
		// once in the header and again at the end.
		assertArrayEquals(new byte[] { 46, (byte) 241, 0, 7, 2, 1, 1, (byte) 193, (byte) 253, 0, 2, 2, 1 },
				exchange(wrongLength, port));
		// Echo is answered with the restart counter; an unknown version with Version Not Supported.
		assertArrayEquals(new byte[] { 46, 2, 0, 2, 0, 9, 14, 0 }, exchange(new byte[] { 46, 1, 0, 0, 0, 9 }, port));
		assertArrayEquals(new byte[] { 15, 3, 0, 0, 0, 10 }, exchange(new byte[] { (byte) 0xEE, 1, 0, 0, 0, 10 }, port));

		// Stopping the job ends the receiver thread that waits for the next datagram.
		Thread receiver = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GTPRequestReceiver)
				.findFirst().get();
		job.stop();
		// Cleared so the After method does not stop the job a second time.
		job = null;
		// The receiver gets up to five seconds to end after the job stops.
		receiver.join(5000);
		assertFalse(receiver.isAlive());
	}
}
