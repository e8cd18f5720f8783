package cmg.util.distribution.worker;

import java.util.List;

/**
 * Takes the objects that the ConcurrentQueueWatcher drains from its queue, with the source of
 * the drain.
 */
public interface ConcurrentQueueDataHandler {

	void processData(List<Object> objectList, int source) throws QueueingException;
}
