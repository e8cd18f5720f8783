package cmg.stdapp.spbp;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles.SpbpProfile;
import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.decoders.BerInputStream;
import com.ericsson.tools.decoders.DecoderFactory;
import com.ericsson.tools.encoders.ASN1EncoderHelper;
import com.ericsson.tools.encoders.EncoderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;

/**
 * An SPBP front end job connects to an SMSC on this machine, opens a session, and answers the
 * PRIM Service requests of the session's data messages through the workflow with PRIM ACKs.
 */
public class SpbpActivityTest {

	/**
	 * Loaded as the assigned file of the ASN1 profile, with SPBPSessionLayer as its module and
	 * SPBPSessionMessage as its structure; transaction messages travel inside the session layer's
	 * sessionData.
	 */
	private static final String ASN = "SPBPSessionLayer DEFINITIONS IMPLICIT TAGS ::= BEGIN\n"
			+ "SPBPSessionMessage ::= CHOICE {\n"
			+ " open [0] SEQUENCE { sessionID [0] INTEGER, protocolVersionMajor [1] INTEGER, protocolVersionMinor [2] INTEGER,"
			+ "  protocolVersionSub [3] INTEGER, sessionType [4] ENUMERATED { serTransactionsOnly(0), messageTransactionsOnly(1) },"
			+ "  operationMode [5] ENUMERATED { hotBilling(0), realTime(1), bulk(2) } },\n"
			+ " accept [1] SEQUENCE { sessionID [0] INTEGER, sessionStatus [1] OCTET STRING },\n"
			+ " ready [2] SEQUENCE { sessionID [0] INTEGER },\n release [3] SEQUENCE { sessionID [0] INTEGER },\n"
			+ " close [4] SEQUENCE { sessionID [0] INTEGER },\n data [5] SEQUENCE { sessionID [0] INTEGER, sessionData [1] OCTET STRING },\n"
			+ " heartbeat [6] SEQUENCE { sessionID [0] INTEGER, flow [1] ENUMERATED { go(0), halt(1) } } }\nEND\n"
			+ "SPBPTransactionLayer DEFINITIONS IMPLICIT TAGS ::= BEGIN\n"
			+ "SPBPTransactionMessage ::= CHOICE {\n"
			+ " primService [0] SEQUENCE { transaction [0] INTEGER, pricing [1] INTEGER, msisdn [2] IA5String },\n"
			+ " primAck [1] SEQUENCE { transStatus [0] INTEGER } }\nEND\n";

	/** One BER element read from the stream. */
	private static byte[] read(DataInputStream in) throws Exception {
		// Collects the tag octet, the length octets and the contents, so the result is one whole
		// element that decode can take.
		ByteArrayOutputStream element = new ByteArrayOutputStream();
		element.write(in.readUnsignedByte());
		int length = in.readUnsignedByte();
		element.write(length);
		// In the long form, the low seven bits count the length octets that follow, big-endian:
		// 0x82 0x01 0x2C gives 2 octets and a length of 0x012C = 300, while a short-form 0x05 is
		// the length itself.
		if (length > 127) {
			int octets = length & 127;
			length = 0;
			for (int i = 0; i < octets; i++) {
				int octet = in.readUnsignedByte();
				element.write(octet);
				length = length << 8 | octet;
			}
		}
		byte[] contents = new byte[length];
		// Blocks until all contents arrive; with the 10-second socket timeout from start, a
		// message that never comes fails the test.
		in.readFully(contents);
		element.write(contents);
		return element.toByteArray();
	}

	private static Map<String, Object> decode(String module, String type, byte[] data) throws Exception {
		// "session" picks the session module and any other name picks the transaction module;
		// getTypeCopy gives a fresh type for each call.
		DUType unit = (module.equals("session") ? SpbpFrontEndDUPoulator.getSessionModule()
				: SpbpFrontEndDUPoulator.getTransactionModule()).getTypeCopy(type);
		@SuppressWarnings("unchecked")
		Map<String, Object> values = DecoderFactory.getDecoder("BER").decodeData(new BerInputStream(new ByteArrayInputStream(data)), unit);
		return values;
	}

	private static byte[] encode(String module, String type, Map<String, Object> values) throws Exception {
		DUType unit = (module.equals("session") ? SpbpFrontEndDUPoulator.getSessionModule()
				: SpbpFrontEndDUPoulator.getTransactionModule()).getTypeCopy(type);
		// Fills the fresh type from the dotted-path map before BER encoding.
		unit.populateValues(values, true);
		return EncoderFactory.getEncoder("BER", false).encode(unit);
	}

	/** Accepts the session; gives its data message of a PRIM Service request for 46701. */
	private static byte[] acceptAndRequest(Socket connection, Long session) throws Exception {
		// The accept is written at once, but the data message is only returned, so a test can send
		// it several times.
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("SPBPSessionMessage.accept.sessionID", session);
		message.put("SPBPSessionMessage.accept.sessionStatus", "0000");
		connection.getOutputStream().write(encode("session", "SPBPSessionMessage", message));
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("SPBPTransactionMessage.primService.transaction", 1);
		request.put("SPBPTransactionMessage.primService.pricing", 0);
		request.put("SPBPTransactionMessage.primService.msisdn", "46701");
		message.clear();
		message.put("SPBPSessionMessage.data.sessionID", session);
		message.put("SPBPSessionMessage.data.sessionData",
				ASN1EncoderHelper.byte2Hex(encode("transaction", "SPBPTransactionMessage", request)));
		return encode("session", "SPBPSessionMessage", message);
	}

	private JobRun job;
	private ServerSocket smsc;
	/** A second SMSC port of the same address, when a test sets one */
	private ServerSocket otherPort;
	/** The limit of open requests that sends HALT and, once down to it again, GO; 0 leaves the defaults */
	private int unprocessedLimit;
	/** The workflow answers once this is done */
	private CompletableFuture<Void> held = CompletableFuture.completedFuture(null);

	/** Starts the job, whose SPBP front end connects to the SMSC and opens a session; gives the SMSC's side. */
	private Socket start(int sessionInitiationTimeOut) throws Exception {
		job = new JobRun("SpbpJob", "[OVERALL_PROPERTIES]\nname=SpbpJob\nsystems=SPBP,Logic\n"
				+ "[SYSTEM SPBP]\ntype=SPBP\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n");
		job.standIn("Logic", transaction -> {
			// Blocks the workflow thread until held completes; the default future is already
			// complete, so most tests never wait here.
			held.join();
			transaction.getEvent().addParameter("SPBPTransactionMessage.primAck.transStatus",
					"46701".equals(transaction.getEvent().getParameter("SPBPTransactionMessage.primService.msisdn")) ? 0 : 3);
			// Returning the transaction to the activity that started it is what turns it into the
			// PRIM ACK sent to the SMSC.
			transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
		});
		// Port 0 takes a free port, with a backlog of 5, on loopback only.
		smsc = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		BaseSystem spbp = job.config.getSystemByName("SPBP");
		SpbpProfile profile = spbp.getProfile(SpbpProfile.class);
		Object[] row = { "127.0.0.1", Integer.toString(smsc.getLocalPort()), "1" };
		// When otherPort is set, a second row with the same address and the other port makes the
		// front end connect to both.
		profile.connectionTable.setMatrixValue(otherPort == null ? new Object[][] { row }
				: new Object[][] { row, { "127.0.0.1", Integer.toString(otherPort.getLocalPort()), "1" } });
		profile.sessionInitiationTimeOut.setIntValue(sessionInitiationTimeOut);
		// Maximum and minimum are set to the same value, so one open request triggers HALT and
		// dropping back to it triggers GO; 0 keeps the profile's defaults.
		if (unprocessedLimit > 0) {
			profile.maxUnprocessedRequestLimit.setIntValue(unprocessedLimit);
			profile.minUnprocessedRequestLimit.setIntValue(unprocessedLimit);
		}
		spbp.getProfile(ASN1Profile.class).tree.setValueAsString("<directory name=\"asn\"><file name=\"spbp.asn\" type=\"asn1\" "
				+ "assigned=\"true\" module=\"SPBPSessionLayer\" structure=\"SPBPSessionMessage\">" + ASN + "</file></directory>");
		((SpbpActivity) job.activity("SPBP")).initialize();
		// Blocks until the front end's connection arrives.
		Socket connection = smsc.accept();
		connection.setSoTimeout(10000);
		return connection;
	}

	@After
	public void stop() throws Exception {
		held.complete(null);
		smsc.close();
		job.stop();
	}

	@Test
	public void anUnansweredOpenIsClosedAfterTheSessionInitiationTimeOut() throws Exception {
		// With a 300 ms timeout and no accept sent, the element after open must be the close of
		// the same session.
		try (Socket connection = start(300)) {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			Long session = (Long) decode("session", "SPBPSessionMessage", read(in)).get("SPBPSessionMessage.open.sessionID");
			assertEquals(session, decode("session", "SPBPSessionMessage", read(in)).get("SPBPSessionMessage.close.sessionID"));
		}
	}

	@Test
	public void primServiceRequestsAreAnsweredThroughTheWorkflow() throws Exception {
		try (Socket connection = start(10000)) {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			Long session = (Long) decode("session", "SPBPSessionMessage", read(in)).get("SPBPSessionMessage.open.sessionID");
			connection.getOutputStream().write(acceptAndRequest(connection, session));
			Map<String, Object> answer;
			// Skips session messages until one carries sessionData.
			do { // heartbeats may come first
				answer = decode("session", "SPBPSessionMessage", read(in));
			} while (!answer.containsKey("SPBPSessionMessage.data.sessionData"));
			assertEquals(session, answer.get("SPBPSessionMessage.data.sessionID"));
			Map<String, Object> ack = decode("transaction", "SPBPTransactionMessage",
					ASN1EncoderHelper.hex2Byte((String) answer.get("SPBPSessionMessage.data.sessionData")));
			// INTEGER values decode as Long, hence 0L.
			assertEquals(0L, ack.get("SPBPTransactionMessage.primAck.transStatus"));
		}
	}

	@Test
	public void aStopClosesTheConnectionsToEveryPortOfOneAddress() throws Exception {
		otherPort = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// The first socket comes from start and the second from the other port's own accept.
		try (Socket first = start(10000); Socket second = otherPort.accept()) {
			second.setSoTimeout(10000);
			Socket[] both = { first, second };
			for (Socket connection : both) { // both sessions opened
				// Reads each connection's open, so both sessions exist before the stop.
				read(new DataInputStream(connection.getInputStream()));
			}
			job.stop();
			for (Socket connection : both) {
				// -1 means the front end closed its end of that connection.
				assertEquals(-1, connection.getInputStream().read());
			}
		} finally {
			otherPort.close();
		}
	}

	@Test
	public void dataAfterAHaltIsTakenAgainOnceTheOpenRequestsAreDown() throws Exception {
		unprocessedLimit = 1;
		// An incomplete future holds the first request open in the workflow, so the second data
		// message finds the limit of 1 reached.
		held = new CompletableFuture<Void>();
		try (Socket connection = start(10000)) {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			Long session = (Long) decode("session", "SPBPSessionMessage", read(in)).get("SPBPSessionMessage.open.sessionID");
			byte[] data = acceptAndRequest(connection, session);
			connection.getOutputStream().write(data);
			connection.getOutputStream().write(data); // finds one request open: HALT
			// Loop with an empty body that reads heartbeats until one has flow 1 (halt); comparing
			// as text matches the flow whatever type it decodes to.
			while (!"1".equals(String.valueOf(decode("session", "SPBPSessionMessage", read(in))
					.get("SPBPSessionMessage.heartbeat.flow")))) {
			}
			// Lets both held requests be answered.
			held.complete(null);
			// Counts three data answers: the two held requests and one more data message, which is
			// sent after the second answer and must be taken once the open requests are down.
			for (int answers = 0; answers < 3;) { // both answered, then the data sent after them
				if (decode("session", "SPBPSessionMessage", read(in)).containsKey("SPBPSessionMessage.data.sessionData")
						&& ++answers == 2) {
					Thread.sleep(300); // a request is counted done just after its answer
					connection.getOutputStream().write(data);
				}
			}
		}
	}
}
