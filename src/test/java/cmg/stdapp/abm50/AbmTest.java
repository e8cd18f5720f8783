package cmg.stdapp.abm50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.protocols.abm.messages.AbmMessageFactory;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.JobRun;
import cmg.stdapp.abm.AbmServer;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm50.profiles.AbmProfile;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * An ABM 5.0 job: without a licence for its support system the activity does not start; behind
 * that check its connection pool sends the balance request of a map event to an ABM server on
 * this machine and waits for the answer on the same connection, and connects again when the
 * server drops the connection. A configuration that leaves its server table empty is refused.
 */
public class AbmTest {

	@Test
	public void balanceRequestsAreAnsweredAcrossALostConnection() throws Exception {
		AbmServer server = new AbmServer(1);
		JobRun job = new JobRun("Abm50Job", "[OVERALL_PROPERTIES]\nname=Abm50Job\nsystems=ABM\n[SYSTEM ABM]\ntype=ABM 5.0\n");
		Object[][] servers = { { "Primary", "127.0.0.1", Integer.toString(server.socket.getLocalPort()), "1", "5" } };
		job.config.getSystemByName("ABM").getProfile(AbmProfile.class).serverTable.setMatrixValue(servers);
		try {
			((Abm) job.activity("ABM")).initialize();
			fail("started without a licence");
		} catch (ActivitySetupException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to get License for BSS"));
		}

		ConnectionPool pool = new ConnectionPool(servers, false, 1, Logger.getLogger("abm50.test"));
		pool.start("ABM", "");
		try {
			for (String party : new String[] { "46701", "46702" }) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("ABM_TT", "5");
				parameters.put("ABM_PA", party);
				parameters.put("ABM_CUR", "EUR");
				MapEvent event = job.event(parameters);
				String answer = Abm.WRITING_ERROR_RESPONSE;
				// the server has dropped the first connection: the pool's repair thread connects again
				for (int i = 0; i < 50 && answer.equals(Abm.WRITING_ERROR_RESPONSE); i++) {
					AbmConnection connection = pool.getNextConnection();
					answer = connection.deliverMessage(AbmMessageFactory.getMessage(event, 7 + i, null));
					pool.returnConnection(connection);
					Thread.sleep(100);
				}
				assertTrue(answer, answer.contains("<EP>PA=" + party + ";BALANCE=100</EP>"));
			}
		} finally {
			pool.stop();
			server.socket.close();
			job.stop();
		}
	}

	@Test(timeout = 30000)
	public void aReplyWhoseLengthArrivesBeforeItsBodyIsTakenWhole() throws Exception {
		final String reply = "<ABM><MSG_TYPE>QUERY</MSG_TYPE><TID>7</TID><EP>PA=46701;BALANCE=100</EP></ABM>";
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket client = server.accept()) {
				DataInputStream in = new DataInputStream(client.getInputStream());
				in.readFully(new byte[in.readUnsignedShort()]);
				OutputStream out = client.getOutputStream();
				// the length and the body in two reads of the client
				out.write(new byte[] { 0, (byte) reply.length() });
				out.flush();
				Thread.sleep(300);
				out.write(reply.getBytes("ISO-8859-1"));
				Thread.sleep(1000);
			} catch (Exception e) {
				// the test fails on the answer
			}
		}).start();
		JobRun job = new JobRun("Abm50Job", "[OVERALL_PROPERTIES]\nname=Abm50Job\nsystems=ABM\n[SYSTEM ABM]\ntype=ABM 5.0\n");
		Object[][] servers = { { "Primary", "127.0.0.1", Integer.toString(server.getLocalPort()), "1", "5" } };
		ConnectionPool pool = new ConnectionPool(servers, false, 1, Logger.getLogger("abm50.test"));
		pool.start("ABM", "");
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("ABM_TT", "5");
			parameters.put("ABM_PA", "46701");
			parameters.put("ABM_CUR", "EUR");
			String answer = pool.getNextConnection().deliverMessage(AbmMessageFactory.getMessage(job.event(parameters), 7, null));
			assertEquals(reply, answer);
		} finally {
			pool.stop();
			server.close();
			job.stop();
		}
	}

	@Test
	public void anEmptyServerTableIsRefused() throws Exception {
		JobRun job = new JobRun("Abm50Job", "[OVERALL_PROPERTIES]\nname=Abm50Job\nsystems=ABM\n[SYSTEM ABM]\ntype=ABM 5.0\n");
		try {
			new ConnectionPool(job.config.getSystemByName("ABM").getProfile(AbmProfile.class).serverTable.getMatrixValue(), false, 1,
					Logger.getLogger("abm50.test"));
			fail("started without a server");
		} catch (ActivitySetupException e) {
			assertEquals("No server(s) is defined.", e.getMessage());
		} finally {
			job.stop();
		}
	}
}
