/*
 * Decides whether a request's session operation may run against the stored session. It throws
 * SessionBusyException when other transactions are in flight and IllegalSessionStateException when
 * the session's state does not allow the operation. A CONTINUE is let through alongside parallel
 * transactions once the session is already in CONTINUE state. An END can be allowed to ignore
 * parallel transactions through the constructor flag.
 */
package cmg.stdapp.diameter.frontend;

import cmg.runtime.engine.session.IllegalRecordNumber;
import cmg.runtime.engine.session.IllegalSessionStateException;
import cmg.runtime.engine.session.SessionBusyException;
import cmg.runtime.engine.session.SessionData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionNotFoundException;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.runtime.engine.session.SessionValidator;

public class ParallelSessionValidator implements SessionValidator {

  /**
   * When true, END requests skip the busy check, so a session can be terminated while other
   * transactions are still open; the no-argument constructor passes false.
   */
  private final boolean allowParallelTerminate;

  /**
   * Integer state codes compared with session.getState(); inside the switch, the case labels with
   * these names are the enum's constants, not these fields.
   */
  private static final int BEGIN = SessionOperationType.BEGIN.getState();
  private static final int CONTINUE = SessionOperationType.CONTINUE.getState();

  public ParallelSessionValidator() {
    this(false);
  }

  public ParallelSessionValidator(final boolean allowParallelTerminate) {
    this.allowParallelTerminate = allowParallelTerminate;
  }

  @Override
  public void validate(SessionDataHolder req, SessionData session, boolean subsessionsInRequest) 
                throws IllegalRecordNumber, 
                       IllegalSessionStateException, 
                       SessionBusyException, 
                       SessionNotFoundException { 
    switch (req.getOperation()) {
    case BEGIN:
      if (session.hasParallelTransactions())
        throw new SessionBusyException(session.getId());
      // This is the same as "initialized and (no subsessions or the request carries none)", so a
      // BEGIN on an initialized session passes only when the session has subsessions and the
      // request carries subsessions.
      if ((session.isInitialized() && !session.hasSubsessions()) || 
          (session.isInitialized() && session.hasSubsessions() && !subsessionsInRequest))
        throw new IllegalSessionStateException(session.getId(), 
                                               SessionOperationType.getType(session.getState()).toString(), 
                                               req.getOperation().toString());
      break;
    case CONTINUE:
      // A session already in CONTINUE tolerates parallel transactions, so overlapping CONTINUEs
      // are allowed; in any other state, a CONTINUE arriving while a transaction is open is
      // rejected as busy.
      if ((CONTINUE != session.getState()) && session.hasParallelTransactions())
        throw new SessionBusyException(session.getId());
      if (!session.isInitialized() || ((session.getState() != BEGIN) && (session.getState() != CONTINUE)))
        throw new IllegalSessionStateException( req.getID(), 
                                               SessionOperationType.getType(session.getState()).toString(), 
                                               req.getOperation().toString());
      break;
    case END:
      if (!allowParallelTerminate && session.hasParallelTransactions())
        throw new SessionBusyException(session.getId());
      if (!session.isInitialized() || ((session.getState() != BEGIN) && (session.getState() != CONTINUE)))
        throw new IllegalSessionStateException( req.getID(), 
                                               SessionOperationType.getType(session.getState()).toString(), 
                                               req.getOperation().toString());
      break;
    case EVENT:
      //no checking for event operation
      break;
    case BEGIN_OR_CONTINUE:
      if (session.hasParallelTransactions()) {
        throw new SessionBusyException(session.getId());
      }
      break;
    default:
      // Any operation not handled above is rejected, with an empty text for the current state.
      throw new IllegalSessionStateException(req.getID(), "", req.getOperation().toString());
    } 
  }

}
