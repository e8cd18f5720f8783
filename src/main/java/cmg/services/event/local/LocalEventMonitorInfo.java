/*
 * Immutable pairing of an event monitor with the filter that picks its events; the local event
 * manager stores one per registered monitor.
 */
package cmg.services.event.local;

import cmg.services.event.filter.EventFilter;
import cmg.services.event.monitor.EventMonitor;

public class LocalEventMonitorInfo {

	private final EventMonitor monitor;
	private final EventFilter filter;



	public LocalEventMonitorInfo(final EventMonitor mon, final EventFilter filter) {
		super();
		this.monitor = mon;

		this.filter = filter;
	}

	public EventMonitor getMonitor() {
		return monitor;
	}





	public EventFilter getFilter() {
		return filter;
	}
}
