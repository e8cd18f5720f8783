/*
 * Builds the GTP' back end's request handler, gateway and CGF manager directly from hand-filled
 * profiles in start, then drives them with records encoded by GTPPBackendASNEncoder and with GTP'
 * signalling handed to the gateway. CGFs are DatagramSockets on loopback addresses. Their received
 * requests are checked byte by byte and answered with accept, which shows retries, failover to the
 * next CGF, redirection and Node Alive. Tests that send records call start or send first, and the
 * After method cleans up the handler and manager and closes every CGF socket. Other tests cover a
 * TCP CGF connection, the too-long-message alarm and writing queued batches to file at cleanup.
 */
package cmg.stdapp.gtp.gtpprime.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.congestion.trigger.communicationBased.NotificationEvent;
import cmg.services.JobRun;
import cmg.services.event.local.LocalEventManagerImpl;
import cmg.services.event.monitor.EventMonitor;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatus;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatusChangeReason;
import cmg.stdapp.gtp.gtpprime.backend.cgf.GTPPCgfManagerImpl;
import cmg.stdapp.gtp.gtpprime.backend.counter.GTPPBackEndCounterHandler;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPGateway;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPRecord;
import cmg.stdapp.gtp.gtpprime.backend.dispatcher.GTPPRequestHandler;
import cmg.stdapp.gtp.gtpprime.transport.GTPConnection;
import cmg.util.tcpconnection.MessageReceiverException;
import cmg.util.tcpconnection.TCPConnectionManager;
import cmg.util.distribution.worker.FileUtils;
import cmg.util.distribution.worker.FileProperty;
import cmg.util.distribution.worker.FileWorker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.ASN1Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPCDRHandlingProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles.GTPGeneralProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.tools.asn1.datatypes.DUType;

import java.io.DataInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GTP' back end as its activity builds it once the profiles are read (behind the licence
 * check of readProfile): a record encoded with the profile's ASN.1 module is sent in a Data
 * Record Transfer Request to CGFs played by UDP sockets on this machine's loopback.
 */
public class GTPBackendTest {

	/**
	 * One module CDR whose Record holds an IA5String tagged [0] and an INTEGER tagged [1]; with
	 * implicit tags, msisdn 46701 and duration 60 encode to the 12 BER bytes expected in the first
	 * test.
	 */
	private static final String ASN = "CDR DEFINITIONS IMPLICIT TAGS ::= BEGIN\n"
			+ "Record ::= SEQUENCE { msisdn [0] IA5String, duration [1] INTEGER }\nEND\n";

	private final Logger logger = Logger.getAnonymousLogger();
	/**
	 * Every socket made by cgf is kept here so the After method closes it, even when a test fails.
	 */
	private final List<DatagramSocket> cgfs = new ArrayList<DatagramSocket>();
	private GTPPRequestHandler handler;
	private GTPPCgfManagerImpl manager;
	private GTPPBackendASNEncoder encoder;
	/**
	 * Stays 0 in every test but the empty-datagram one, which sets it before start copies it into
	 * the general profile.
	 */
	private int listenerPort;
	/**
	 * Null except in the batch test, which builds it before send so that start hands it to the
	 * gateway.
	 */
	private FileWorker fileWorker;

	@BeforeClass
	public static void settings() {
		// A CGF's status change raises an alarm, which is queued while no manager is connected.
		System.setProperty("cmg.notificationqueue.size", "100");
		System.setProperty("cmg.path.var", System.getProperty("java.io.tmpdir"));
	}

	@After
	public void stop() {
		// start sets handler and manager together, so one null check covers both; the batch test
		// clears handler after cleaning up itself.
		if (handler != null) {
			handler.cleanUp();
			manager.cleanup();
		}
		for (DatagramSocket cgf : cgfs) {
			cgf.close();
		}
	}

	private DatagramSocket cgf(String address) throws Exception {
		DatagramSocket cgf = new DatagramSocket(0, InetAddress.getByName(address));
		cgf.setSoTimeout(10000);
		cgfs.add(cgf);
		return cgf;
	}

	/** Hands one record, encoded with the profile's ASN.1 structure, to the request handler. */
	private GTPPGateway send(String cgfList, int retries) throws Exception {
		// send is start followed by one record for 46701, handed over with processData.
		GTPPGateway gateway = start(cgfList, retries);
		handler.processData(record("46701"), 0);
		return gateway;
	}

	private List<Object> record(String msisdn) throws Exception {
		// A fresh copy of the structure type is filled from keys of the form Record.field, encoded
		// to BER and wrapped in a one-element list for processData.
		DUType record = encoder.getModule().getTypeCopy(encoder.getStructure());
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("Record.msisdn", msisdn);
		event.put("Record.duration", "60");
		record.populateValues(event, true);
		List<Object> records = new ArrayList<Object>();
		records.add(new GTPPRecord(encoder.getEncoder().encode(record), null, null));
		return records;
	}

	/** Builds the back end's parts as GTPBackend.localInitialize does once its profiles are read. */
	private GTPPGateway start(String cgfList, int retries) throws Exception {
		BaseSystem system = new BaseSystem("BackEnd");
		GTPGeneralProfile general = new GTPGeneralProfile(system);
		general.listenerPort.setIntValue(listenerPort);
		// A one-second request time-out lets retries and failover finish well within the CGF
		// sockets' 10-second receive time-out.
		general.requestTimeout.setIntValue(1);
		general.dataTransferRetry.setIntValue(retries);
		general.nodeAlive.setBooleanValue(true);
		GTPCDRHandlingProfile cdr = new GTPCDRHandlingProfile(system);
		// Entries end with a semicolon and carry a number, an address, a port and a fourth field;
		// the failover test shows that the entry numbered 1 is tried before the one numbered 2.
		cdr.cgfList.setValueAsString(cgfList);
		ASN1Profile asn1 = new ASN1Profile(system);
		// The tree holds ASN as the file cdr.asn assigned to module CDR and structure Record,
		// which record then fills and encodes.
		asn1.tree.setValueAsString("<directory name=\"asn\"><file name=\"cdr.asn\" type=\"asn1\" assigned=\"true\" "
				+ "module=\"CDR\" structure=\"Record\">" + ASN + "</file></directory>");

		// Kept in a field because record needs its module, structure and encoder.
		encoder = new GTPPBackendASNEncoder(cdr, asn1);
		GTPBackendProperty property = new GTPBackendProperty(general, cdr, "BackEnd");
		GTPPBackEndCounterHandler counters = new GTPPBackEndCounterHandler();
		counters.initializeCDRSuccessfulTransmittedCounter("BackEnd");
		counters.initializeCGFStatusChangedCounter("BackEnd");
		// Built in dependency order: the manager first, then the gateway that uses it and the file
		// worker, then the request handler that feeds the gateway.
		manager = new GTPPCgfManagerImpl(property.getGTPPCGFManagerProperty(), new GTPBackendAlarms(), logger, counters,
				logger, logger, logger);
		GTPPGateway gateway = new GTPPGateway(manager, property.getGTPPGatewayProperty(), logger, logger, fileWorker, counters,
				new GTPBackendAlarms());
		handler = new GTPPRequestHandler(gateway, property.getGTPPRequestHandlerProperty(), logger, logger, logger);
		return gateway;
	}

	/**
	 * The packet's buffer is reused between calls, so only the received length is copied out.
	 */
	private static byte[] receive(DatagramSocket cgf, DatagramPacket packet) throws Exception {
		cgf.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	/** Answers a request with Request Accepted for its sequence number. */
	private static void accept(DatagramSocket cgf, DatagramPacket request) throws Exception {
		byte[] in = request.getData();
		// The response keeps the request's first byte and places its sequence bytes 4 and 5 both
		// in the header and in the closing field.
		byte[] response = { in[0], (byte) 241, 0, 7, in[4], in[5], 1, (byte) 128, (byte) 253, 0, 2, in[4], in[5] };
		cgf.send(new DatagramPacket(response, response.length, request.getSocketAddress()));
	}

	@Test
	public void aRecordIsEncodedAndSentToTheCGFInADataRecordTransferRequestKeptUntilAccepted() throws Exception {
		DatagramSocket cgf = cgf("127.0.0.1");
		GTPPGateway gateway = send("1,127.0.0.1," + cgf.getLocalPort() + ",0;", 2);
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		byte[] drtr = receive(cgf, packet);
		// Bytes 4 and 5 form the sequence number, high byte first: the bytes 0x01 and 0x02 give
		// 258.
		int sequence = (drtr[4] & 0xFF) << 8 | drtr[5] & 0xFF;
		// SEQUENCE of length 10, then tag [0] with the five digits of 46701 and tag [1] with the
		// single byte 60: 2 + 7 + 3 = 12 bytes.
		byte[] ber = { 0x30, 0x0A, (byte) 0x80, 5, '4', '6', '7', '0', '1', (byte) 0x81, 1, 60 };
		// version 2, type 240; Packet Transfer Command 1; Data Record Packet IE with one BER record
		assertArrayEquals(new byte[] { 78, (byte) 240, 0, 23, drtr[4], drtr[5], 126, 1, (byte) 252, 0, 18, 1, 1, 0, 0, 0, 12 },
				Arrays.copyOf(drtr, 17));
		// The 17 header bytes carry lengths derived from the 12-byte record: 12 at bytes 15 and
		// 16, 6 + 12 = 18 at bytes 9 and 10, and 29 − 6 = 23 at bytes 2 and 3 for the 29-byte
		// datagram.
		assertArrayEquals(ber, Arrays.copyOfRange(drtr, 17, drtr.length));
		// The request stays in the gateway's buffer until its CGF accepts it.
		assertEquals(true, gateway.isRequestInInternalBuffer(sequence));
		accept(cgf, packet);
		// The pause gives the gateway time to process the accept before the buffer is checked.
		Thread.sleep(500);
		assertFalse(gateway.isRequestInInternalBuffer(sequence));
	}

	@Test
	public void overlappingRecordsGoOutOnceEachInTheirOwnRequestAndAreAnswered() throws Exception {
		DatagramSocket cgf = cgf("127.0.0.1");
		GTPPGateway gateway = start("1,127.0.0.1," + cgf.getLocalPort() + ",0;", 2);
		Set<String> sent = new HashSet<String>();
		// Thirty records in flight, each built and sent on a thread of its own, so that requests
		// that read one another's answers show in nearly every run, not only mixed records.
		for (int i = 10; i < 40; i++) {
			// Records 46710 to 46739 all have five digits, so each encodes to the same 12 bytes.
			sent.add("467" + i);
			handler.processData(record("467" + i), 0);
		}
		Set<String> received = new HashSet<String>();
		Set<Integer> sequences = new HashSet<Integer>();
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		for (int i = 0; i < 30; i++) {
			byte[] drtr = receive(cgf, packet);
			// one record of 12 bytes
			assertEquals(1, drtr[11]);
			// 29 bytes is the 17-byte header plus one 12-byte record; the msisdn starts at 17 + 4
			// = 21, after the SEQUENCE's and the [0] tag's tag and length bytes.
			assertEquals(29, drtr.length);
			received.add(new String(drtr, 21, 5, "US-ASCII"));
			// Thirty distinct sequence numbers show that each record went out in its own request.
			sequences.add((drtr[4] & 0xFF) << 8 | drtr[5] & 0xFF);
			accept(cgf, packet);
		}
		assertEquals(sent, received);
		assertEquals(30, sequences.size());
		// a request that missed its answer is sent again once its one-second time-out has passed
		cgf.setSoTimeout(2500);
		try {
			// Any datagram received here fails the test; only the SocketTimeoutException is the
			// expected outcome.
			fail("sent again: " + Arrays.toString(receive(cgf, packet)));
		} catch (SocketTimeoutException e) {
			// none
		}
		for (int sequence : sequences) {
			assertFalse(gateway.isRequestInInternalBuffer(sequence));
		}
	}

	@Test
	public void aCGFThatDoesNotAnswerGetsEveryRetryAndThenTheNextCGFGetsItMarkedAsDuplicate() throws Exception {
		DatagramSocket silent = cgf("127.0.0.1");
		DatagramSocket next = cgf("127.0.0.2");
		GTPPGateway gateway = send("1,127.0.0.1," + silent.getLocalPort() + ",0;2,127.0.0.2," + next.getLocalPort() + ",0;", 2);
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		byte[] first = receive(silent, packet);
		// With two retries configured, the silent CGF receives the identical request twice before
		// the gateway moves on.
		assertArrayEquals(first, receive(silent, packet));
		byte[] resent = receive(next, packet);
		assertEquals(2, resent[7]);
		// The resent request differs from the original only in byte 7, the Packet Transfer
		// Command, which becomes 2 to mark it as a possible duplicate.
		first[7] = 2;
		assertArrayEquals(first, resent);
		accept(next, packet);
		Thread.sleep(500);
		assertFalse(gateway.isRequestInInternalBuffer((first[4] & 0xFF) << 8 | first[5] & 0xFF));
		// The CGF that never answered is left OUT_OF_ORDER.
		assertEquals("OUT_OF_ORDER", manager.getCGFStatus("127.0.0.1").getStatus());
	}

	@Test
	public void aRedirectionGivesTheRecommendedCGFThePriorityUntilTheRedirectingCGFIsAliveAgain() throws Exception {
		// Port 3386 has no socket behind it: these tests call processRequest directly with the
		// message, source address and port, and check the answer bytes it returns.
		GTPPGateway gateway = start("1,127.0.0.1,3386,0;2,127.0.0.2,3386,0;", 2);
		InetAddress first = InetAddress.getByName("127.0.0.1");
		// Redirection Request, cause 63 (this node is going down), Address of Recommended Node 127.0.0.2
		byte[] redirection = { 78, 6, 0, 9, 0, 5, 1, 63, (byte) 254, 0, 4, 127, 0, 0, 2 };
		// The answer repeats the redirection's sequence bytes 0,5.
		assertArrayEquals(new byte[] { 78, 7, 0, 2, 0, 5, 1, (byte) 128 },
				gateway.processRequest(new GTPRequestMessage(redirection, first, 3386)));
		assertEquals("127.0.0.2", gateway.getPrimaryCGF().getNodeAddress());
		assertEquals("OUT_OF_ORDER", manager.getCGFStatus("127.0.0.1").getStatus());
		// Node Alive Request with the node address 127.0.0.1
		byte[] nodeAlive = { 78, 4, 0, 7, 0, 6, (byte) 251, 0, 4, 127, 0, 0, 1 };
		assertArrayEquals(new byte[] { 78, 5, 0, 0, 0, 6 }, gateway.processRequest(new GTPRequestMessage(nodeAlive, first, 3386)));
		assertEquals("127.0.0.1", gateway.getPrimaryCGF().getNodeAddress());
	}

	@Test
	public void aRedirectingCGFReportedOutOfOrderAgainLeavesTheRecommendedCGFActive() throws Exception {
		GTPPGateway gateway = start("1,127.0.0.1,3386,0;2,127.0.0.2,3386,0;", 2);
		byte[] redirection = { 78, 6, 0, 9, 0, 5, 1, 63, (byte) 254, 0, 4, 127, 0, 0, 2 };
		gateway.processRequest(new GTPRequestMessage(redirection, InetAddress.getByName("127.0.0.1"), 3386));
		// as its echo reports it once it has gone down
		manager.cgfStatusChanged("127.0.0.1", CGFStatus.OUT_OF_ORDER, CGFStatusChangeReason.ECHO_REQUEST);
		assertEquals("127.0.0.2", gateway.getPrimaryCGF().getNodeAddress());
		assertEquals("ACTIVE", manager.getCGFStatus("127.0.0.2").getStatus());
	}

	@Test
	public void anEmptyDatagramLeavesTheListenerAnsweringTheCGFs() throws Exception {
		// A real free port is needed here because only this test sends datagrams to the listener.
		listenerPort = JobRun.freeDatagramPort();
		start("1,127.0.0.1,3386,0;", 2);
		DatagramSocket cgf = cgf("127.0.0.1");
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// The empty datagram goes first, so the Node Alive answer below shows that the listener
		// survived it.
		cgf.send(new DatagramPacket(new byte[0], 0, loopback, listenerPort));
		// Node Alive Request with the node address 127.0.0.1
		byte[] nodeAlive = { 78, 4, 0, 7, 0, 6, (byte) 251, 0, 4, 127, 0, 0, 1 };
		cgf.send(new DatagramPacket(nodeAlive, nodeAlive.length, loopback, listenerPort));
		assertArrayEquals(new byte[] { 78, 5, 0, 0, 0, 6 }, receive(cgf, new DatagramPacket(new byte[64], 64)));
	}

	@Test
	public void aCGFOverTCPThatAnswersBeforeTheSenderWaitsIsHeardAtOnceAndSilenceIsATimeOut() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server answers the first 6-byte request with a response carrying its sequence
			// bytes, then reads the second request and never answers it.
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] request = new byte[6];
					in.readFully(request);
					// Data Record Transfer Response for the request's sequence number; the next request has none
					socket.getOutputStream().write(new byte[] { request[0], (byte) 241, 0, 0, request[4], request[5] });
					in.readFully(request);
				} catch (IOException e) {
					// the connection is closed
				}
			}).start();
			TCPConnectionManager tcp = new TCPConnectionManager(null, "127.0.0.1", 0, logger, 1, 1000,
					new BasePoolableObjectFactory() {
						@Override
						public Object makeObject() throws Exception {
							// Each pooled connection wraps its output so that flush returns only
							// after an answer is in or up to 10 × 50 ms have passed, plus 200 ms
							// more, which forces the answer to arrive before the sender starts
							// waiting.
							GTPConnection connection = new GTPConnection(server.getInetAddress(), server.getLocalPort(), logger) {
								{
									// the sender is held after its write until the answer is in
									out = new FilterOutputStream(out) {
										@Override
										public void write(byte[] b, int off, int len) throws IOException {
											// Forwarding the whole range keeps each write a single
											// call on the socket stream instead of
											// FilterOutputStream's byte-by-byte default.
											out.write(b, off, len);
										}

										@Override
										public void flush() throws IOException {
											out.flush();
											for (int i = 0; i < 10 && getResponse().length == 0; i++) {
												LockSupport.parkNanos(50000000L);
											}
											LockSupport.parkNanos(200000000L);
										}
									};
								}
							};
							// The 2-second socket time-out is what ends the wait for the
							// unanswered second request.
							connection.setSocketTimeout(2000);
							new Thread(connection).start();
							return connection;
						}
					});
			tcp.initializePool();
			long start = System.currentTimeMillis();
			// Byte 1 of the answer is 241, which reads as -15 in a signed Java byte.
			assertEquals(-15, tcp.sendMessage(new byte[] { 78, (byte) 240, 0, 0, 0, 7 })[1]);
			// Under 1.5 seconds shows the early answer was picked up at once, not after the
			// 2-second socket time-out.
			assertTrue(System.currentTimeMillis() - start < 1500);
			try {
				// The second request, sequence bytes 0,8, gets no answer, so sendMessage must
				// throw MessageReceiverException.
				fail("answered: " + Arrays.toString(tcp.sendMessage(new byte[] { 78, (byte) 240, 0, 0, 0, 8 })));
			} catch (MessageReceiverException e) {
				// no answer within the socket time-out
			} finally {
				// Cleaning up in finally closes the pooled connection whether or not the
				// assertions passed.
				tcp.cleanUp();
			}
		}
	}

	@Test
	public void theTooLongMessageAlarmIsCeasedByItsOwnNotification() throws Exception {
		// A blocking queue lets the test wait up to 10 seconds for each notification id.
		final BlockingQueue<Integer> ids = new LinkedBlockingQueue<Integer>();
		LocalEventManagerImpl.getInstance().register(new EventMonitor() {
			public void handle(EventBody event) {
				ids.add(((NotificationEvent) event).getNotificationId());
			}

			// Null entries in a batch are skipped.
			public void handle(EventBody[] events) {
				for (EventBody event : events) {
					if (event != null) {
						handle(event);
					}
				}
			}
		}, event -> !(event instanceof NotificationEvent) || !"TooLong".equals(((NotificationEvent) event).getSource()), "test");
		// The filter lambda above is false only for notification events from the source TooLong,
		// the source these alarms use.
		GTPBackendAlarms alarms = new GTPBackendAlarms();
		alarms.raiseAlarmForTooLongMessage("TooLong", "");
		alarms.ceaseAlarmForTooLongMessage("TooLong", "");
		// The raise id must arrive before the cease id.
		assertEquals(Integer.valueOf(NotificationId.GTPP_BE_MESSAGE_TOO_LONG), ids.poll(10, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(NotificationId.GTPP_BE_MESSAGE_TOO_LONG_CEASE), ids.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void batchesQueuedForBusyThreadsAreAllWrittenToFileWhenTheBackEndStops() throws Exception {
		File dir = Files.createTempDirectory("gtpbe").toFile();
		// The temporary directory is the working directory, and its tmp subdirectory is the file
		// worker's temporary directory.
		new File(dir, "tmp").mkdir();
		FileProperty file = new FileProperty();
		file.setActivityName("/GTPTest/BackEnd");
		file.setCompressionType(FileUtils.CompressionType.COMPRESSION_TYPE_NONE);
		file.setCreatePathIfNotExists(true);
		file.setWorkingDirectory(dir.getPath());
		file.setTemporaryDir(new File(dir, "tmp").getPath());
		file.setFileNameStructure("Index=99999;Fixed=gtpbe_;Date=yyyyMMddHHmmssMM");
		file.setIndexEnd(99999);
		file.setResetIndexAtStart(true);
		file.setMaxRecordPerFile(100);
		GTPPBackEndCounterHandler counters = new GTPPBackEndCounterHandler();
		counters.initializeCDRSuccessfullyWrittenToDiskCounter("BackEnd");
		fileWorker = new FileWorker(file, logger, logger, counters);
		// Set before send builds the request handler, and cleared in finally so it does not leak
		// into other tests.
		System.setProperty("gtpp_request_max_threads", "1");
		try {
			// the CGF does not answer, so the one request thread stays busy and later batches queue
			DatagramSocket cgf = cgf("127.0.0.1");
			GTPPGateway gateway = send("1,127.0.0.1," + cgf.getLocalPort() + ",0;", 2);
			// Waiting for the first request makes the single thread busy with it before the next
			// three records are handed over.
			receive(cgf, new DatagramPacket(new byte[2048], 2048));
			for (int i = 2; i < 5; i++) {
				handler.processData(record("4670" + i), 0);
			}
			// as GTPBackend.localCleanup stops it
			gateway.setCleanUpInProgress(true);
			handler.cleanUp();
			manager.cleanup();
			// Cleared so the After method does not clean up the handler and manager a second time.
			handler = null;
			// The file worker is cleaned up last, after the handler and manager.
			fileWorker.cleanUp();
		} finally {
			System.clearProperty("gtpp_request_max_threads");
		}
		StringBuilder written = new StringBuilder();
		// Only plain files are read, so the tmp subdirectory is skipped.
		for (File out : dir.listFiles()) {
			if (out.isFile()) {
				// ISO-8859-1 maps every byte to one char, so the ASCII digits of each msisdn can
				// be found in binary file contents.
				written.append(new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
			}
		}
		// Only the three queued records 46702 to 46704 are required; the first, 46701, is the one
		// held by the busy request thread.
		for (int i = 2; i < 5; i++) {
			assertTrue(written.toString(), written.indexOf("4670" + i) >= 0);
		}
	}
}
