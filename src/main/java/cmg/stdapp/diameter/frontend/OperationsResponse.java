/*
 * Immutable result of building a Diameter answer: whether the session is to be removed, the answer
 * (null when there is none) and the accounting interim interval. Constructors without an interval
 * use -1, and the int-interval form carries no answer.
 */
package cmg.stdapp.diameter.frontend;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;

public class OperationsResponse {

    private final boolean endSession;
    private final DiameterAnswer answer;
    private final long interimInterval;

    public OperationsResponse(final boolean endSession, final DiameterAnswer answer) {
        this(endSession, -1, answer);
    }

    public OperationsResponse(final boolean endSession, final long interimInterval, final DiameterAnswer answer) {
        this.endSession = endSession;
        this.answer = answer;
        this.interimInterval = interimInterval;
    }

    public OperationsResponse(final boolean endSession, final int interimInterval) {
        this(endSession, interimInterval, null);
    }

    public boolean endSession() {
        return this.endSession;
    }

    public DiameterAnswer getAnswer() {
        return this.answer;
    }

    public long getInterimInterval() {
        return this.interimInterval;
    }

}
