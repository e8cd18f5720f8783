package cmg.stdapp.smsserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Expires pending transactions on its own thread. All queue and map access is guarded by mutex.
 */
public class TransactionExpirySchedular implements Runnable {
	private volatile boolean stop = false;
	private final SmsServer server ;
	private Object mutex = new Object();
	/**
	 * Insertion order makes the first element the oldest sequence number added. getNext treats
	 * that entry as the next one to expire.
	 */
	private LinkedHashSet<Integer> transactionsSeqNumbers = new LinkedHashSet<Integer>(1000);
	private Map<Integer,TransactionExpire> transactionsMap = new HashMap<Integer, TransactionExpire>(1000);
	
	/**
	 * Schedules the objects of Expirable for timeout purposes. Objects will be
	 * timedout, after the time specified in their TimeStamp. The first object
	 * to timeout will be polled first and if it has timedout will be removed
	 * else it will wait till it timeout. If no object is in queue waits till
	 * someone invokes it.
	 */
	public TransactionExpirySchedular(SmsServer aServer) {
		this.server = aServer;
	}
	
	public void run() { 
		while (!stop) 
		{
			TransactionExpire transExpire = getNext();
			if (transExpire != null) { 
				// A negative value means the expiry is still ahead. For example, an expiry 5000 ms
				// away gives -5000, and the thread waits 5000 ms.
				long wait = System.currentTimeMillis() - transExpire.getExpiryTime().getTimeStamp(); 
				if (wait < 0) {
					synchronized (mutex) {
						try {
							mutex.wait(wait * -1);
						} catch (InterruptedException interruptedException) {
							// DO Nothing.
						}
						// Re-reads the head, because an add, a remove or stop may have caused the
						// wake-up.
						continue;
					}
				} else {
					try {
						// expires is called only when remove reports the entry was still queued.
						// Anything thrown is reported and the loop keeps running.
						if (remove(transExpire)) {
							server.expires(transExpire);
						}
					} catch (Throwable T) {
						T.printStackTrace();
					}
				}
			} else {
				try {
					synchronized (mutex) {
						try {
							// With an empty queue it waits until add or stop notifies. Otherwise
							// it polls again after the SMSC response timer.
							if (transactionsSeqNumbers.size() == 0)
							mutex.wait();
							else
							mutex.wait(server.getSmscResponseTimer());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Throwable T) {
				}
			}
		}
	}
	
	private TransactionExpire getNext() 
	{
		TransactionExpire tranExpire = null;
		synchronized (mutex) {
			if (!transactionsSeqNumbers.isEmpty()) 
			{
				Iterator<Integer> itr = transactionsSeqNumbers.iterator();
				if (itr.hasNext()) 
				{
					tranExpire = transactionsMap.get(itr.next());
				}
			}
		}
		return tranExpire;
	}
	
	private boolean remove(TransactionExpire transExpire) 
	{
		boolean removed = false;
		synchronized (mutex) {
			// Removes every outstanding sequence number of the transaction. The result reflects
			// only the last number processed.
			for(int sequenceNumber : transExpire.getSequenceNumbers())
			{
				removed = transactionsSeqNumbers.remove(sequenceNumber);
				transactionsMap.remove(sequenceNumber);
			}
		}
		return removed;
	}
	
	/**
	 * Removes one sequence number. Returns the TransactionExpire only when that was its last
	 * outstanding number, and null otherwise, including for an unknown id.
	 */
	public TransactionExpire remove(int id) 
    {
		TransactionExpire transExpire = null;
		synchronized (mutex) {
			transExpire = transactionsMap.remove(id);
			transactionsSeqNumbers.remove(id);
			if (transExpire != null) 
			{
				if (transExpire.removeSequenceNumber(id)==0) 
				{
					return transExpire;	
				}
			}
			return null;	
		}
	}
	
	public boolean add(TransactionExpire transExpire, int sequenceNumber) 
    {
		boolean added = false;
		if (transExpire != null) 
		{
			synchronized (mutex) {
				// Returns false if the number is already queued. The map entry is still replaced,
				// but its place in the queue order stays the same.
				added = transactionsSeqNumbers.add(sequenceNumber);
				transactionsMap.put(sequenceNumber, transExpire);
				// Notifies only on the change from empty to one entry, which wakes a thread
				// waiting with no timeout.
				if (transactionsSeqNumbers.size()==1) 
				{
					mutex.notifyAll();
				}
			}	
		}
		return added;
	}
	
	public void stop() 
	{
		// The flag is volatile, and the notify wakes a waiting thread so the loop can see it and
		// exit.
		stop = true;
		synchronized (mutex) {
			mutex.notifyAll();
		}
	}
}
