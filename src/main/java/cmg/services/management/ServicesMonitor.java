package cmg.services.management;

import cmg.services.Services;

/**
 * Shows the state of the services of this process to a management client: the component name,
 * whether the manager is connected, and the events waiting for the event manager.
 */
public class ServicesMonitor implements ServicesMonitorMXBean {

	public String getComponentName() {
		return Services.getComponentName();
	}

	public boolean isManagerStarted() {
		return Services.isManagerStarted();
	}

	public int getUnregisteredEvents() {
		return Services.getUnregisteredEvents();
	}
}
