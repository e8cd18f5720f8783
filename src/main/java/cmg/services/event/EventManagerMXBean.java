package cmg.services.event;

/**
 * Management view of an event manager: its channels, the events waiting to be sent and its
 * monitors.
 */
public interface EventManagerMXBean {

	public int getNumberOfChannels();

	public int getBufferSize();

	public int getNumberOfMonitors();
}
