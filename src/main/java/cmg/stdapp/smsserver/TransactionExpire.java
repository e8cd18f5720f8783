package cmg.stdapp.smsserver;

import cmg.runtime.engine.transaction.Transaction;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.TimeStamp;

import java.util.HashSet;

/**
 * Links one transaction to the set of sequence numbers still outstanding for it, plus a single
 * expiry time.
 */
public class TransactionExpire {
	private Transaction transaction;
	private TimeStamp expiryTime;
	private HashSet<Integer> sequenceNumbers = new HashSet<Integer>();
	
	public TransactionExpire(Transaction transaction)
	{
		this.transaction = transaction;
	}
	
	public void addSequenceNumber(int sequenceNumber) 
	{
		sequenceNumbers.add(sequenceNumber);
	}
	
	/**
	 * Returns how many numbers remain after removal, and 0 means none are left. Removing a number
	 * that is not present leaves the count unchanged.
	 */
	public int removeSequenceNumber(int sequenceNumber) 
	{
		sequenceNumbers.remove(sequenceNumber);
		return sequenceNumbers.size();
	}
	
	public HashSet<Integer> getSequenceNumbers() 
	{
		// Returns the live set. The scheduler iterates it while holding its mutex.
		return sequenceNumbers;
	}
	
	public void setExpiryTime(long expiryTime, int seqNumber)
	{
		// Replaces any earlier expiry. The sequence number serves only as the TimeStamp's label.
		this.expiryTime = new TimeStamp(expiryTime, String.valueOf(seqNumber));
	}
	
	
	/**
	 * @return the transaction
	 */
	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * @param transaction the transaction to set
	 */
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * @return the expiryTime
	 */
	public TimeStamp getExpiryTime() {
		return expiryTime;
	}

	/**
	 * @param expiryTime the expiryTime to set
	 */
	public void setExpiryTime(TimeStamp expiryTime) {
		this.expiryTime = expiryTime;
	}

	/**
     * This method is called when the timeout for the particular transaction reaches.
     * This is an overridable method which provides the handling to be done in the
     * timeout scenario for the specified transactions.
     */
    public void expire() {}
    
    /**
     * This method is used to compare the timestamps.
     * @param o instance of <code>Expirable</code>
     * @return an int representing if lesser, greater or equal.
     */

	public int compareTo(Expirable o) {
		// The expiry time must be set first, otherwise getExpiryTime() returns null here.
		return getExpiryTime().compareTo(o.getExpiryTime());
	}
	
	@Override
	public int hashCode()
    {
           // Uses only expiryTime, so the hash changes whenever the expiry time is set again.
           final int prime = 31;
           int result = 1;
           result = prime * result + ((expiryTime == null) ? 0 : expiryTime.hashCode());
           return result;
    }
}
