/*
 * Runs a ClientPool against a server thread on the loopback interface that takes one connection,
 * reads framed requests and answers them, then checks what the pool hands back and which of its
 * threads outlive stop. The serve loop reads each frame's header, body and trailer. It answers
 * Connect and BalanceQuery requests with the request's own number and stays silent for the
 * subscriber 0. query sends one balance query and polls getResponses until one answer has arrived.
 * The pool is started with start before any sendMessage and stopped in a finally block.
 */
package cmg.stdapp.gcap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cmg.protocols.gap.messages.AbstractGapMessage;
import cmg.protocols.gap.messages.BalanceQueryMessage;
import cmg.protocols.gap.messages.GapMessage;
import cmg.services.mapevent.MapEventFactory;
import cmg.stdapp.gcap.Gcap;
import cmg.stdapp.gcap.receiver.Receiver;
import cmg.util.timeouthandler.TimeStampFactory;
import cmg.util.timeouthandler.TimeWatcher;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The GAP client pool connects to a GAP server on this machine, opens its session, sends balance
 * queries and hands back their answers; a query that the server leaves unanswered gets the
 * client's own error answer when its time-out expires.
 */
public class ClientPoolTest {

	/** Answers Connect and BalanceQuery, except queries of the subscriber 0. */
	private static void serve(Socket client) throws IOException {
		// Reads frames until the stream ends; readFully then throws EOFException, an IOException,
		// which the server thread's catch absorbs.
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		byte[] header = new byte[32];
		while (true) {
			in.readFully(header);
			// Bytes 4 to 30 of the 32-byte header hold the body length as ASCII digits with
			// padding that trim removes; a header whose digits read "   120" gives a 120-byte body
			// array.
			byte[] body = new byte[Integer.parseInt(new String(header, 4, 27, "US-ASCII").trim())];
			in.readFully(body);
			// Four trailing bytes follow each body and are read and dropped, so the next readFully
			// starts on the next frame's header.
			in.readFully(new byte[4]);
			String request = new String(body, "US-ASCII");
			// The request's number attribute is copied into the answer so the pool can match the
			// answer to its request.
			Matcher number = Pattern.compile("number=\"(\\d+)\"").matcher(request);
			number.find();
			String answer;
			if (request.contains("<Connect ")) {
				answer = "<ConnectResponse version=\"1.0\"><SessionId>s</SessionId></ConnectResponse>";
			} else if (!request.contains("<MdnMsisdn>0<")) {
				answer = "<BalanceQueryResponse version=\"1.0\"><RemainingBalance>12.5</RemainingBalance>"
						+ "<BalanceExpireDate>2027-01-31T00:00</BalanceExpireDate></BalanceQueryResponse>";
			} else {
				continue;
			}
			// The newline-terminated GapMessage of type RSP is wrapped with addGapFrame and
			// written as ASCII bytes.
			StringBuilder frame = new StringBuilder("<GapMessage type=\"RSP\" number=\"" + number.group(1) + "\">" + answer
					+ "</GapMessage>\n");
			out.write(AbstractGapMessage.addGapFrame(frame).toString().getBytes("US-ASCII"));
		}
	}

	/**
	 * Sends one balance query and returns its single answer; the loop polls at most 50 times with
	 * 100 ms pauses, so any answer, a time-out error included, must come within about five
	 * seconds.
	 */
	private static GapMessage query(ClientPool pool, String msisdn) throws Exception {
		MapEvent event = MapEventFactory.createDummyMapEvent();
		event.addParameter("MinImsi", "240011234567890");
		event.addParameter("MdnMsisdn", msisdn);
		assertTrue(pool.sendMessage(new BalanceQueryMessage(event)));
		List<GapMessage> answers = new ArrayList<GapMessage>();
		for (int i = 0; i < 50 && answers.isEmpty(); i++) {
			Thread.sleep(100);
			answers.addAll(pool.getResponses());
		}
		// Exactly one answer is expected, so a duplicate answer collected in the same poll fails
		// here.
		assertEquals(1, answers.size());
		return answers.get(0);
	}

	@Test
	public void balanceQueriesAreAnsweredOrTimeOut() throws Exception {
		System.setProperty("cmg.notificationqueue.size", "100");
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server local;
		// the pool is pointed at server.getLocalPort().
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// The thread accepts one connection only, so every message from the pool must travel over
		// that socket.
		Thread serverThread = new Thread(() -> {
			try (Socket client = server.accept()) {
				serve(client);
			} catch (IOException e) {
				// the client has gone
			}
		});
		serverThread.start();
		ClientPool pool = new ClientPool("127.0.0.1", server.getLocalPort(), 1, 10, 500, Logger.getLogger("gcap.test"));
		pool.start("GCAP");
		try {
			GapMessage balance = query(pool, "46701234567");
			assertEquals("BalanceQueryResponse", balance.getOperationName());
			// The expected value is a Double, so the pool must hand RemainingBalance back as a
			// number, not as the string 12.5.
			assertEquals(12.5, balance.getParameters().get("RemainingBalance"));
			// The server ignores subscriber 0, so this answer comes from the pool's time-out, with
			// type ERR and Gcap.INTERNAL_ERROR.
			GapMessage lost = query(pool, "0");
			assertEquals("ERR", lost.getType());
			assertEquals(Gcap.INTERNAL_ERROR, lost.getParameters().get("ErrorCode"));
		} finally {
			pool.stop();
			server.close();
		}
	}

	@Test
	public void aStoppedPoolLeavesNoThreadThatItsStartStartedRunning() throws Exception {
		System.setProperty("cmg.notificationqueue.size", "100");
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Threads present before start are removed from those present after it, leaving the
			// threads that appeared during start.
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			ClientPool pool = new ClientPool("127.0.0.1", server.getLocalPort(), 1, 10, 500, Logger.getLogger("gcap.test"));
			pool.start("GCAP");
			Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			started.removeAll(before);
			pool.stop();
			// the watcher of the time-outs, the factory of their time stamps and the receiver
			for (Thread thread : started) {
				// Only time watcher, time stamp factory and receiver threads are checked, and each
				// gets up to two seconds to end after stop.
				if (thread instanceof TimeWatcher || thread instanceof TimeStampFactory || thread instanceof Receiver) {
					thread.join(2000);
					assertFalse(thread.getName(), thread.isAlive());
				}
			}
		}
	}
}
