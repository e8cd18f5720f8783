package cmg.stdapp.abm;

import static org.junit.Assert.assertEquals;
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
 * connection. A configuration whose server table is left empty is refused.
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
}
