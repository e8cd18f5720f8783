package cmg.services.event.monitor;

import cmg.services.event.AbstractEventManager;
import cmg.services.event.filter.EventFilter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * This is the JMX implementation of EventMonitorInfoMXBean
 */
public class EventMonitorInfo implements EventMonitorInfoMXBean {

	private final EventFilter filter;
	private final LinkedBlockingQueue<EventBody[]> queue;
	private final String vmId; 

	public EventMonitorInfo(LinkedBlockingQueue<EventBody[]> queue, EventFilter filter, String vmId) {
		this.vmId = vmId; 
		this.filter = filter;
		this.queue = queue;
	}

	/*
	 * @see cmg.services.event.monitor.EventMonitorInfoMXBean#getVmId()
	 */
	public String getVmId() {
		return vmId;
	}

	/**
	 * Get the filter used by this monitor for filtering events
	 * 
	 * @return The subscriber's filter
	 * 
	 * @tm.javadoc.basicOp type="Accessor" emitBean="true"
	 */
	public EventFilter getFilter() {
		return filter;
	}

	/**
	 * Post an event to it's queue for event monitor processing
	 * 
	 * @param event
	 *            The event you wish to post
	 * 
	 * @tm.javadoc.basicOp type="PostEvent" postEvent="true"
	 */
	public void postEvents(EventBody[] event) {
		try {
			// put() waits while the queue has no free capacity. If the thread is interrupted, the
			// batch is not queued; the interruption is logged and the thread's interrupt status is restored.
			queue.put(event);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			AbstractEventManager.LOGGER.severe("EventManager got an exception in postEvents()." + ie);
		}
	}

	/*
	 * @see cmg.services.event.monitor.EventMonitorInfoMXBean#getQueueSize()
	 */
	public int getQueueSize() {
		// Counts queued batches, not events, because each element is a whole EventBody array
		// posted at once.
		return queue.size();
	}

	/*
	 * @see cmg.services.event.monitor.EventMonitorInfoMXBean#getFilterClass()
	 */
	public String getFilterClass() {
		// Reports the runtime class of the filter, which can be a subclass of EventFilter.
		return getFilter().getClass().getName();
	}
}
