/*
 * Validates a session operation in two stages and reports any failure by throwing, so a normal
 * return means the request may proceed. First, the configured SequenceChecker compares the
 * request's record number with the session's. Then the operation is checked against the session's
 * state and its parallel transactions. CONTINUE and END are rejected whenever parallel
 * transactions exist, and on an uninitialized session they are reported as not found.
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

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceChecker;
import com.ericsson.cm.common.util.Result;

public class StatefullSessionValidator implements SessionValidator
{

  /**
   * Can be replaced at any time through setSequenceCheckOption; validate uses whichever checker is
   * set when it runs.
   */
  private SequenceChecker sequenceChecker;

  private static final int BEGIN = SessionOperationType.BEGIN.getState();
  private static final int CONTINUE = SessionOperationType.CONTINUE.getState();

  public StatefullSessionValidator(final SequenceChecker sequenceCheckPolicy)
  {
    this.sequenceChecker = sequenceCheckPolicy;
  }

  @Override
  public void validate(final SessionDataHolder requestSpecific, final SessionData session,
                       final boolean subsessionsInRequest) throws IllegalRecordNumber, IllegalSessionStateException,
                                                                  SessionBusyException, SessionNotFoundException
  {
    // Runs before the switch, so a bad record number is reported even when the state check would
    // also fail.
    sequenceCheck(requestSpecific, session);
    switch (requestSpecific.getOperation())
    {
      case BEGIN:
        if (session.hasParallelTransactions())
          throw new SessionBusyException(session.getId());
        // A BEGIN on an initialized session passes only if the session already has subsessions and
        // the request carries subsessions.
        if ((session.isInitialized() && !session.hasSubsessions()) || (session.isInitialized()
                                                                       && session.hasSubsessions()
                                                                       && !subsessionsInRequest))
          throw new IllegalSessionStateException(session.getId(),
                                                 SessionOperationType.getType(session.getState()).toString(),
                                                 requestSpecific.getOperation().toString());
        break;
      case CONTINUE:
      case END:
        if (session.hasParallelTransactions())
          throw new SessionBusyException(session.getId());
        if (!session.isInitialized())
          throw new SessionNotFoundException(session.getId());
        // Only sessions in BEGIN or CONTINUE state accept a further CONTINUE or END; any other
        // state is rejected.
        if ((session.getState() != BEGIN) && (session.getState() != CONTINUE))
          throw new IllegalSessionStateException(session.getId(),
                                                 SessionOperationType.getType(session.getState()).toString(),
                                                 requestSpecific.getOperation().toString());
        break;
      case EVENT:
        // no checking for event operation
        break;
      case BEGIN_OR_CONTINUE:
        if (session.hasParallelTransactions())
          throw new SessionBusyException(session.getId());
        break;

      default:
        throw new IllegalSessionStateException(requestSpecific.getID(), "",
                                               requestSpecific.getOperation().toString());
    }
  }

  /**
   * A related id of "*" is treated like a null one, so such a session is still checked; any other
   * non-null related id skips the check.
   */
  private void sequenceCheck(final SessionDataHolder req, final SessionData session) throws IllegalRecordNumber
  {
    // Do not check sequence on events. Also, no sequence checking on subsession
    // requests.
    if ((req.getOperation() == SessionOperationType.EVENT)
        || ((session.getRelatedSessionID() != null) && !session.getRelatedSessionID().equals("*")))
      return;

    // The checker receives the stored record number, the incoming record number and whether the
    // session exists; a failing Result becomes IllegalRecordNumber carrying its message and both
    // numbers.
    Result result = sequenceChecker.isValidSequence(session.getRecordNumber(),
                                                    req.getRecordNumber(),
                                                    session.isInitialized());

    if (!result.isOk())
      throw new IllegalRecordNumber(req.getID(), result.getMessage(), session.getRecordNumber(),
                                    req.getRecordNumber());
  }

  public void setSequenceCheckOption(final SequenceChecker sequenceCheckOption)
  {
    this.sequenceChecker = sequenceCheckOption;
  }

}
