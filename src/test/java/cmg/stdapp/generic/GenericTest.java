package cmg.stdapp.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.generic.profiles.GenericProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * A Generic job serves a client on this machine over TCP: each line that the client sends is
 * decoded into a map event, answered by the workflow's business logic and sent back on the same
 * connection.
 */
public class GenericTest {

	private JobRun job;

	/** Starts the job, whose business logic answers the subscriber 0 only after half a second, and gives its port */
	private int start() throws Exception {
		job = new JobRun("GenericJob", "[OVERALL_PROPERTIES]\nname=GenericJob\nsystems=Generic,Logic\n"
				+ "[SYSTEM Generic]\ntype=Generic\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n");
		job.standIn("Logic", transaction -> {
			MapEvent event = transaction.getEvent();
			if ("0".equals(event.getParameter("XMLRequest.balance@msisdn"))) {
				LockSupport.parkNanos(500000000L);
			}
			event.addParameter("XMLResponse.ok@msisdn", event.getParameter("XMLRequest.balance@msisdn"));
			event.addParameter("XMLResponse.ok@balance", "100");
			transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
		});
		int port = JobRun.freePort();
		GenericProfile profile = job.config.getSystemByName("Generic").getProfile(GenericProfile.class);
		profile.genericPort.setIntValue(port);
		Generic generic = job.activity("Generic");
		generic.initialize();
		generic.activate();
		return port;
	}

	@Test
	public void aClientsRequestIsAnsweredThroughTheWorkflow() throws Exception {
		int port = start();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
			client.setSoTimeout(5000);
			OutputStream out = client.getOutputStream();
			// a request may arrive in pieces: it ends with its line feed
			out.write("<balance msisdn=\"46701\"".getBytes("US-ASCII"));
			out.flush();
			Thread.sleep(200);
			out.write("/>\n".getBytes("US-ASCII"));
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
			assertEquals("<ok balance=\"100\" msisdn=\"46701\"/>", in.readLine());
			// and two requests may arrive in one piece: each is answered
			out.write("<balance msisdn=\"46702\"/>\n<balance msisdn=\"46703\"/>\n".getBytes("US-ASCII"));
			assertEquals(new HashSet<String>(Arrays.asList("<ok balance=\"100\" msisdn=\"46702\"/>", "<ok balance=\"100\" msisdn=\"46703\"/>")),
					new HashSet<String>(Arrays.asList(in.readLine(), in.readLine())));
		} finally {
			job.stop();
		}
	}

	@Test
	public void dataReceivedBeforeTheReaderThreadRunsIsQueuedForIt() {
		// the server can read a client's first bytes before the reader's thread has begun
		new GenericServerReader(null).processData(null, null, new byte[] { 'x' }, 1);
	}

	@Test
	public void aClientThatLeavesBeforeItsAnswerDoesNotStopTheServer() throws Exception {
		int port = start();
		try {
			try (Socket leaving = new Socket(InetAddress.getLoopbackAddress(), port)) {
				leaving.getOutputStream().write("<balance msisdn=\"0\"/>\n".getBytes("US-ASCII"));
			}
			Thread.sleep(1000);
			try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
				client.setSoTimeout(5000);
				client.getOutputStream().write("<balance msisdn=\"46701\"/>\n".getBytes("US-ASCII"));
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
				assertEquals("<ok balance=\"100\" msisdn=\"46701\"/>", in.readLine());
			}
		} finally {
			job.stop();
		}
	}

	@Test
	public void connectionsRegisteredWhileTheWatchDogExpiresOthersLeaveItRunning() throws Exception {
		GenericServerWatchDog watchDog = new GenericServerWatchDog(20, Logger.getAnonymousLogger());
		Thread thread = new Thread(watchDog);
		thread.start();
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end && thread.isAlive()) {
			watchDog.addWatchDogItem(new GenericWatchDogItem(null, new Socket(), System.currentTimeMillis()));
		}
		assertTrue(thread.isAlive());
		watchDog.stop();
		thread.join(5000);
	}
}
