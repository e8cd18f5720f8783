/*
 * Callback that handles a parallel interim request taken from a queue.
 */
package cmg.runtime.engine.session;

public interface ParallelInterimProcessor {
	void processQueuedRequest(ParallelInterim interimReq);
}
