/*
 * Accepts every request against any session without checks. Both validate overloads have empty
 * bodies, so none of the declared session-state, record-number, busy or not-found exceptions is
 * ever thrown, whatever the request, session or subsession flag.
 */
package cmg.stdapp.diameter.common;

import cmg.runtime.engine.session.IllegalRecordNumber;
import cmg.runtime.engine.session.IllegalSessionStateException;
import cmg.runtime.engine.session.SessionBusyException;
import cmg.runtime.engine.session.SessionData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionNotFoundException;
import cmg.runtime.engine.session.SessionValidator;

public class StatelessSessionValidator implements SessionValidator {

	public void validate(SessionDataHolder req, SessionData session) {
		// Do nothing
	}

	@Override
	public void validate(SessionDataHolder req, SessionData session,
			boolean subsessionsInRequest) throws IllegalRecordNumber,
			IllegalSessionStateException, SessionBusyException,
			SessionNotFoundException {
		// Do nothing
	}

}
