/*
 * Checks how the session validator judges a request against the stored session. A BEGIN with no
 * stored session passes, and so do a CONTINUE and an END whose record number is one past the
 * stored one. Requests in the wrong state or out of order, requests to a busy session and requests
 * to an unknown session are refused, each with its own exception class. The helper session builds
 * a stored session, and expect runs validate and asserts which exception it threw.
 */
package cmg.runtime.engine.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DefaultSessionValidatorTest {

	private final DefaultSessionValidator validator = new DefaultSessionValidator();

	/**
	 * Builds a stored session named "s1" whose state is the operation's stored state value.
	 */
	private static SessionData session(SessionOperationType state, int recordNumber) {
		SessionData session = new SessionData("s1");
		session.setState(state.getState());
		session.setRecordNumber(recordNumber);
		return session;
	}

	/**
	 * The fail call throws an AssertionError inside the try. The catch of Throwable then compares
	 * AssertionError with the expected class, so a validate that throws nothing still fails the
	 * test.
	 */
	private void expect(Class<? extends Throwable> expected, SessionDataHolder req, SessionData session) {
		try {
			validator.validate(req, session, false);
			fail("expected " + expected.getSimpleName());
		} catch (Throwable t) {
			// The classes must match exactly, so a subclass of the expected exception would not
			// pass.
			assertEquals(expected, t.getClass());
		}
	}

	@Test
	public void sessionRunsFromBeginThroughContinueToEndWithConsecutiveRecordNumbers() throws Throwable {
		// A null session stands for no stored session. BEGIN at record 0, then CONTINUE at 1 and
		// END at 2, each one past the last.
		validator.validate(new SessionDataHolder("s1", SessionOperationType.BEGIN, 0), null, false);
		validator.validate(new SessionDataHolder("s1", SessionOperationType.CONTINUE, 1),
				session(SessionOperationType.BEGIN, 0), false);
		validator.validate(new SessionDataHolder("s1", SessionOperationType.END, 2),
				session(SessionOperationType.CONTINUE, 1), false);
	}

	@Test
	public void requestsOutOfStateOrOrderAreRefused() {
		expect(IllegalSessionStateException.class, new SessionDataHolder("s1", SessionOperationType.BEGIN, 0),
				session(SessionOperationType.CONTINUE, 1));
		// With no stored session, BEGIN is accepted at record 0 (as above) but refused at 3.
		expect(IllegalRecordNumber.class, new SessionDataHolder("s1", SessionOperationType.BEGIN, 3), null);
		// The stored session is at record 0, so CONTINUE at 3 skips records 1 and 2.
		expect(IllegalRecordNumber.class, new SessionDataHolder("s1", SessionOperationType.CONTINUE, 3),
				session(SessionOperationType.BEGIN, 0));
		// A session that was never given a state counts as not found when an END comes.
		expect(SessionNotFoundException.class, new SessionDataHolder("s1", SessionOperationType.END, 1),
				new SessionData("s1"));
		expect(IllegalSessionStateException.class, new SessionDataHolder("s1", SessionOperationType.CONTINUE, 1),
				session(SessionOperationType.END, 0));
		// BEGIN_OR_CONTINUE with no stored session is refused for its state, not as not found.
		expect(IllegalSessionStateException.class,
				new SessionDataHolder("s1", SessionOperationType.BEGIN_OR_CONTINUE, 0), null);
	}

	@Test
	public void aSessionWithARequestInProgressIsBusy() {
		SessionData busy = session(SessionOperationType.BEGIN, 0);
		// Two requests are already active. The third is refused as busy even though its record
		// number 1 follows the stored 0.
		busy.addActiveTransaction(new SessionDataHolder("s1", SessionOperationType.CONTINUE, 1));
		busy.addActiveTransaction(new SessionDataHolder("s1", SessionOperationType.CONTINUE, 2));
		expect(SessionBusyException.class, new SessionDataHolder("s1", SessionOperationType.CONTINUE, 1), busy);
	}

	@Test
	public void storedStatesMapBackToTheirOperation() {
		assertEquals(SessionOperationType.CONTINUE,
				SessionOperationType.getType(SessionOperationType.CONTINUE.getState()));
		// A stored value that no operation has maps to UNKNOWN.
		assertEquals(SessionOperationType.UNKNOWN, SessionOperationType.getType(-1));
	}
}
