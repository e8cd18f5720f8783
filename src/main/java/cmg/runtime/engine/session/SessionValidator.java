package cmg.runtime.engine.session;

/**
 * Checks that a request may be applied to the state of its session.
 */
public interface SessionValidator {

	void validate(SessionDataHolder req, SessionData session, boolean subsessionsInRequest)
			throws IllegalRecordNumber, IllegalSessionStateException, SessionBusyException, SessionNotFoundException;
}
