package cmg.services.event;

/**
 * Management view of an event manager.
 */
public interface EventManagerMXBean {

	public int getNumberOfChannels();
}
