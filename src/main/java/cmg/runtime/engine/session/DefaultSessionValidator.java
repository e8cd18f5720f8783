/*
 * Checks an incoming request against the stored session before any work is done, throwing on the
 * first rule that fails. BEGIN and EVENT accept a null session and require record number 0.
 * CONTINUE and END need an existing session and, in order, check for parallel transactions, the
 * not-found state, a BEGIN or CONTINUE state, and then the next record number.
 */
package cmg.runtime.engine.session;

/**
 * Validates the state and record number in the request against the session data.
 *
 */
public class DefaultSessionValidator implements SessionValidator {
	/**
	 * State codes are held as ints so that stored session states can be compared directly.
	 */
	private final static int BEGIN = SessionOperationType.BEGIN.getState();
	private final static int CONTINUE = SessionOperationType.CONTINUE.getState();

	@Override
	public void validate(SessionDataHolder req, SessionData session, boolean subsessionsInRequest)
			throws IllegalRecordNumber, IllegalSessionStateException, SessionBusyException, SessionNotFoundException {

		switch (req.getOperation()) {
			case BEGIN :
				// A missing session passes here, so BEGIN may create a new session.
				if ((null != session) && session.hasParallelTransactions()) {
					throw new SessionBusyException(session.getId());
				}
				if ((null != session) && session.isInitialized()) {
					throw new IllegalSessionStateException(req.getID(), SessionOperationType.getType(session.getState())
							.toString(), req.getOperation().toString());
				}
				// A new session always starts at record 0.
				if (req.getRecordNumber() != 0) {
					throw new IllegalRecordNumber(req.getID(), req.getOperation(), 0, req.getRecordNumber());
				}
				break;
			// EVENT rejects only an already initialized session; there is no busy check.
			case EVENT :
				if ((null != session) && session.isInitialized()) {
					throw new IllegalSessionStateException(req.getID(), SessionOperationType.getType(session.getState())
							.toString(), req.getOperation().toString());
				}
				if (req.getRecordNumber() != 0) {
					throw new IllegalRecordNumber(req.getID(), req.getOperation(), 0, req.getRecordNumber());
				}
				break;
			case CONTINUE :
				// The session must be non-null here, unlike for BEGIN and EVENT.
				if (session.hasParallelTransactions()) {
					throw new SessionBusyException(session.getId());
				}
				// A state of -1 is reported as session not found.
				if ((session.getState() == -1)) {
					throw new SessionNotFoundException(session.getId());
				}
				if ((session.getState() != BEGIN) && (session.getState() != CONTINUE)) {
					throw new IllegalSessionStateException(req.getID(),
							SessionOperationType.getType(session.getState()).toString(), req.getOperation().toString());
				}
				// Record numbers must rise by exactly one: a session at record 3 accepts only 4.
				if (req.getRecordNumber() != session.getRecordNumber() + 1) {
					throw new IllegalRecordNumber(req.getID(), req.getOperation(), session.getRecordNumber() + 1, req.getRecordNumber());
				}
				break;
			// END applies the same checks as CONTINUE, in the same order.
			case END :
				if (session.hasParallelTransactions()) {
					throw new SessionBusyException(session.getId());
				}
				if ((session.getState() == -1)) {
					throw new SessionNotFoundException(session.getId());
				}
				if ((session.getState() != BEGIN) && (session.getState() != CONTINUE)) {
					throw new IllegalSessionStateException(req.getID(), SessionOperationType.getType(session.getState())
							.toString(), req.getOperation().toString());
				}
				if (req.getRecordNumber() != session.getRecordNumber() + 1) {
					throw new IllegalRecordNumber(req.getID(), req.getOperation(), session.getRecordNumber() + 1, req.getRecordNumber());
				}
				break;
			// Any other operation is rejected, with an empty string for the current state.
			default :
				throw new IllegalSessionStateException(req.getID(), "", req.getOperation().toString());
		}
	}

}
