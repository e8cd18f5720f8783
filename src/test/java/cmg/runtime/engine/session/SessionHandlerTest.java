/*
 * Runs requests through a SessionHandler in three steps: getOrCreateSession finds or creates the
 * session, processSession validates the request against it, and commit stores it with a lifetime.
 * Between requests the session keeps its state and record number. A retransmitted request is
 * refused while the first one is still uncommitted. Removing or extending a session that is gone
 * raises SessionNotFoundException. Each request is an anonymous AbstractRequest that carries only
 * its session data and the initiator's name.
 */
package cmg.runtime.engine.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

import org.junit.BeforeClass;
import org.junit.Test;

public class SessionHandlerTest {

	/**
	 * The configuration id that the front activity reports from belongsTo.
	 */
	private final ConfigId id = new ConfigId(7201, "sessions", 1);

	@BeforeClass
	public static void settings() {
		// The session store raises notifications, which are queued while no manager is connected.
		System.setProperty("cmg.notificationqueue.size", "100");
		// Points the variable-data path at the system temp directory.
		System.setProperty("cmg.path.var", System.getProperty("java.io.tmpdir"));
	}

	/**
	 * The activity that owns the sessions. It is passed to getOrCreateSession, compileSessionId
	 * and extendSessionLifetime.
	 */
	private final SessionBasedActivity front = new SessionBasedActivity() {
		public String getIdentifier() {
			return "Front";
		}

		public ConfigId belongsTo() {
			return id;
		}
	};

	/**
	 * Only getSessionData and getInitiatorActivityName carry values here. The other members return
	 * null or 0.
	 */
	private static Request request(final String session, final SessionOperationType operation, final int record) {
		return new AbstractRequest() {
			private final SessionDataHolder data = new SessionDataHolder(session, operation, record);

			public Object getData() {
				return null;
			}

			public ServiceInitiator getInitiator() {
				return null;
			}

			public SignatureMetaData getSignatureMetaData() {
				return null;
			}

			public Integer getIdentifier() {
				return 0;
			}

			public SessionDataHolder getSessionData() {
				return data;
			}

			public String getInitiatorActivityName() {
				return "Front";
			}
		};
	}

	/**
	 * Runs the full cycle for one request: find or create, validate, then commit with lifetime 60.
	 */
	private void handle(SessionHandler handler, Request request) throws Throwable {
		SessionData session = handler.getOrCreateSession(front, request);
		handler.processSession(new DefaultSessionValidator(), session, request);
		handler.commit(session, request.getSessionData(), 60);
	}

	@Test
	public void aSessionKeepsItsStateBetweenRequestsAndRefusesARetransmissionInProgress() throws Throwable {
		SessionHandler handler = new SessionHandler(id, "Front");
		handler.initialize();
		Request begin = request("s1", SessionOperationType.BEGIN, 0);
		SessionData session = handler.getOrCreateSession(front, begin);
		// Validated but not committed, so this request is still in progress.
		handler.processSession(new DefaultSessionValidator(), session, begin);
		try {
			// The same session at the same record 0 is refused by getOrCreateSession itself,
			// before any validation.
			handler.getOrCreateSession(front, request("s1", SessionOperationType.BEGIN, 0));
			fail("a retransmitted request is refused while the first is in progress");
		} catch (IllegalRecordNumber e) {
			// expected
		}
		// Committing the first request lets the next request on s1 go ahead.
		handler.commit(session, begin.getSessionData(), 60);

		handle(handler, request("s1", SessionOperationType.CONTINUE, 1));
		// The handler stores sessions under the compiled id, not under the client's raw name "s1".
		SessionData stored = handler.getSession(SessionHandler.compileSessionId(front, "s1"));
		assertEquals(SessionOperationType.CONTINUE.getState(), stored.getState());
		assertEquals(1, stored.getRecordNumber());

		try {
			// s2 was never begun, so a CONTINUE at record 1 finds no session.
			handle(handler, request("s2", SessionOperationType.CONTINUE, 1));
			fail("a session that was never begun cannot continue");
		} catch (SessionNotFoundException e) {
			// expected
		}
	}

	@Test
	public void aSessionThatIsGoneIsReportedAsNotFoundWhenRemovedOrExtended() throws Throwable {
		SessionHandler handler = new SessionHandler(id, "Front");
		handler.initialize();
		handle(handler, request("s3", SessionOperationType.BEGIN, 0));
		String s3 = SessionHandler.compileSessionId(front, "s3");
		// The first removal succeeds. The second, below, finds nothing to remove.
		handler.removeSession(s3);
		try {
			handler.removeSession(s3);
			fail("a session that was removed cannot be removed again");
		} catch (SessionNotFoundException e) {
			// expected
		}
		try {
			handler.extendSessionLifetime(front, "s3", 1000, true);
			fail("a session that was removed cannot live longer");
		} catch (SessionNotFoundException e) {
			// expected
		}
	}
}
