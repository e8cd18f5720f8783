package cmg.services;

/**
 * Hands out the global transaction ids of a node and the trace sequence numbers within each.
 */
public interface GlobalTransactionManager {

	public long getNextId();

	public long getNextSequence(long globalId);
}
