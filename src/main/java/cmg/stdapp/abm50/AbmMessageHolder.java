package cmg.stdapp.abm50;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.runtime.engine.transaction.Transaction;

/**
 * This class is a simple object holding a message being
 * sent to ABM together with its transaction.
 *
 */
public class AbmMessageHolder {

    private AbmMessage myMessage;
    private Transaction myTransaction;

    /**
     * Pairs a message with its transaction; both are set only here and never changed.
     */
    public AbmMessageHolder(AbmMessage message, Transaction transaction) {
        myMessage = message;
        myTransaction = transaction;
    }

    public AbmMessage getMessage() {
        return myMessage;
    }

    public Transaction getTransaction() {
        return myTransaction;
    }

}
