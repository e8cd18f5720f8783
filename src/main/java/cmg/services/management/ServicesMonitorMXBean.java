package cmg.services.management;

/**
 * Management view of the services of this process.
 */
public interface ServicesMonitorMXBean {

	public String getComponentName();

	public boolean isManagerStarted();

	public int getUnregisteredEvents();
}
