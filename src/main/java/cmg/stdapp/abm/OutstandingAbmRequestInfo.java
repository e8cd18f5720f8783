/*
 * Records one pending ABM request: its transaction id, the message sent, a qualified transaction
 * id and a timeout time. It is ordered and expired through the Expirable interface. Ordering goes
 * through a TimeStamp built from the timeout time and the transaction id. Equality and hashing use
 * those same two fields.
 */
package cmg.stdapp.abm;

import cmg.protocols.abm.messages.AbmMessage;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.TimeStamp;

public class OutstandingAbmRequestInfo implements Expirable {
    private final String abmTransactionId;
    /**
     * Not final, because setExpiryTime and setTimeoutTime change it. Changing it also changes
     * equals and hashCode, so change it only while the record is not held in a hash-based
     * collection.
     */
    private long timeoutTime;
    private final AbmMessage abmMessage;
    private final String transactionFQId;

    public OutstandingAbmRequestInfo(final String abmTransactionId, final long timeout, final AbmMessage theMessage, final String transactionFQId) {
        this.abmTransactionId = abmTransactionId;
        timeoutTime = timeout;
        abmMessage = theMessage;
        this.transactionFQId = transactionFQId;
    }

    public String getAbmTransactionId() {
        return abmTransactionId;
    }

    @Override
    public void expire() {
    }

    @Override
    public TimeStamp getExpiryTime() {
        // A new TimeStamp is built on each call, so compareTo compares current values rather than
        // a stored object.
        return new TimeStamp(getTimeoutTime(), getAbmTransactionId());
    }

    public void setExpiryTime(final TimeStamp timeStamp) {
        setTimeoutTime(timeStamp.getTimeStamp());
    }

    @Override
    public int compareTo(final Expirable o) {
        // The argument may be any Expirable, not only this class; the order follows
        // TimeStamp.compareTo on both expiry times.
        return getExpiryTime().compareTo(o.getExpiryTime());
    }

    @Override
    public boolean equals(final Object obj) {
        if (null != obj && obj instanceof OutstandingAbmRequestInfo) {
            final OutstandingAbmRequestInfo info = (OutstandingAbmRequestInfo) obj;
            // The message and transactionFQId take no part in equality, so two records with the
            // same id and timeout are equal.
            return abmTransactionId.equals(info.abmTransactionId) && timeoutTime == info.timeoutTime;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal records hash alike. abmTransactionId must
        // be non-null here and in equals.
        int hash = 31 + abmTransactionId.hashCode();
        hash = 31 * hash + Long.valueOf(timeoutTime).hashCode();
        return hash;
    }

    public long getTimeoutTime() {
        return timeoutTime;
    }

    public void setTimeoutTime(final long timeoutTime) {
        this.timeoutTime = timeoutTime;
    }

    public AbmMessage getAbmMessage() {
        return abmMessage;
    }

    public String getTransactionFQId() {
        return transactionFQId;
    }
}
