package cmg.services.event.monitor;

/**
 * Management view of an event monitor's subscriber: its VM, its queue and its filter.
 */
public interface EventMonitorInfoMXBean {

	public String getVmId();

	public int getQueueSize();

	public String getFilterClass();
}
