/*
 * Hands out increasing global transaction ids starting at 1, and for each id a separate trace
 * sequence counter that also starts at 1.
 */
package cmg.services;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GlobalTransactionManagerImpl implements GlobalTransactionManager {
	private AtomicLong lastGlobalTransactionId = new AtomicLong(0);
	private ConcurrentHashMap<Long, AtomicLong> traceSequenceForGlobalTransactionId = new ConcurrentHashMap<Long, AtomicLong>();

	@Override
	public long getNextId() {
		return lastGlobalTransactionId.incrementAndGet();
	}

	@Override
	public long getNextSequence(long globalId) {
		AtomicLong newLong = new AtomicLong(0);
		// When two threads race for a new id, putIfAbsent keeps the first counter, so both draw
		// from it.
		AtomicLong seq = traceSequenceForGlobalTransactionId.putIfAbsent(globalId, newLong);
		if (seq == null) {
			seq = newLong;
		}
		return seq.incrementAndGet();
	}
}
