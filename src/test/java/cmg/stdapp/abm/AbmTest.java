package cmg.stdapp.abm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.protocols.abm.messages.AbmMessageFactory;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.profiles.AbmProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * An ABM job: without a licence for its support system the activity does not start; behind that
 * check its connection manager sends the balance requests that map events make to an ABM server
 * on this machine, hands back the answers, and connects again when the server drops the
 * connection. A configuration whose server table is left empty is refused. The load balancing
 * manager keeps a server that broke while its connection was out of the rotation, and an answer
 * after junk bytes is still read.
 */
public class AbmTest {

	private MapEvent query(JobRun job, String party) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ABM_TT", "5");
		parameters.put("ABM_PA", party);
		parameters.put("ABM_CUR", "EUR");
		return job.event(parameters);
	}

	@Test
	public void balanceRequestsAreAnsweredAcrossALostConnection() throws Exception {
		AbmServer server = new AbmServer(1);
		JobRun job = new JobRun("AbmJob", "[OVERALL_PROPERTIES]\nname=AbmJob\nsystems=ABM\n[SYSTEM ABM]\ntype=ABM\n");
		Object[][] servers = { { "Primary", "127.0.0.1", Integer.toString(server.socket.getLocalPort()) } };
		job.config.getSystemByName("ABM").getProfile(AbmProfile.class).serverTable.setMatrixValue(servers);
		try {
			((Abm) job.activity("ABM")).initialize();
			fail("started without a licence");
		} catch (ActivitySetupException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to get License for BSS"));
		}

		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		AbstractConnectionManager manager = new FailOverConnectionManager(answers::add, servers, 5000, 200,
				Logger.getLogger("abm.test"), "ABM");
		manager.start("ABM");
		try {
			for (String party : new String[] { "46701", "46702" }) {
				MapEvent event = query(job, party);
				AbmMessage message = AbmMessageFactory.getMessage(event, 7, null);
				AbmConnection connection = null;
				// the server has dropped the first connection: the watcher connects again
				for (int i = 0; i < 50 && (connection == null || !connection.deliverMessage(message)); i++) {
					Thread.sleep(100);
					connection = manager.getConnection();
				}
				String answer = answers.poll(5, TimeUnit.SECONDS);
				assertNotNull(answer);
				new AbmXmlParser(Abm.MESSAGE_TAGS).xmlToMapEvent(answer, event);
				assertEquals(party, event.getParameter("RESPONSE_PA"));
				assertEquals("100", event.getParameter("RESPONSE_BALANCE"));
			}
		} finally {
			manager.stop();
			server.socket.close();
			job.stop();
		}
	}

	@Test
	public void anEmptyServerTableIsRefused() throws Exception {
		JobRun job = new JobRun("AbmJob",
				"[OVERALL_PROPERTIES]\nname=AbmJob\nsystems=ABM\n[SYSTEM ABM]\ntype=ABM\n[ABM.AbmProfile]\nserverTable=\n");
		try {
			new FailOverConnectionManager(answer -> { }, job.config.getSystemByName("ABM").getProfile(AbmProfile.class).serverTable
					.getMatrixValue(), 5000, 200, Logger.getLogger("abm.test"), "ABM");
			fail("started without a server");
		} catch (ActivitySetupException e) {
			assertEquals("No server(s) is defined.", e.getMessage());
		} finally {
			job.stop();
		}
	}

	@Test
	public void aConnectionOfABrokenServerStaysOutOfTheRotationWhenReturned() throws Exception {
		AbmServer broken = new AbmServer(1), working = new AbmServer(100);
		Object[][] servers = { { "A", "127.0.0.1", Integer.toString(broken.socket.getLocalPort()) },
				{ "B", "127.0.0.1", Integer.toString(working.socket.getLocalPort()) } };
		JobRun job = new JobRun("AbmJob", "[OVERALL_PROPERTIES]\nname=AbmJob\nsystems=ABM\n[SYSTEM ABM]\ntype=ABM\n");
		AbstractConnectionManager manager = new LoadBalancingConnectionManager(answer -> { }, servers, 5000, 200,
				Logger.getLogger("abm.test"), "ABM");
		manager.start("ABM");
		try {
			AbmConnection held = manager.getConnection();
			broken.socket.close();
			// the server answers once and closes the connection while the caller holds it
			held.deliverMessage(AbmMessageFactory.getMessage(query(job, "46701"), 7, null));
			for (int i = 0; i < 50 && held.isConnected(); i++) {
				Thread.sleep(100);
			}
			assertFalse(held.isConnected());
			Thread.sleep(300);
			manager.returnConnection(held);
			for (int i = 0; i < 2; i++) {
				AbmConnection connection = manager.getConnection();
				assertTrue(connection.isConnected());
				manager.returnConnection(connection);
			}
		} finally {
			manager.stop();
			working.socket.close();
			job.stop();
		}
	}

	@Test
	public void anAnswerAfterJunkBytesIsRead() throws Exception {
		BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		ResponseProcessor processor = new ResponseProcessor(Logger.getLogger("abm.test"), answers::add);
		processor.start();
		String answer = "<ABM><TID>1</TID></ABM>";
		processor.add(new ResponseMessageContainer(("xy\0" + (char) answer.length() + answer).getBytes("ISO-8859-1")));
		assertEquals(answer, answers.poll(5, TimeUnit.SECONDS));
		// Stopped with its queue empty, the processor ends.
		processor.stopRunning();
		processor.join(5000);
		assertFalse(processor.isAlive());
	}
}
