package cmg.component.jmx;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the manageable components and the monitored parts of this process as MBeans of
 * the platform MBean server, under their MBean names. An object that cannot be registered
 * (not a compliant MBean, or a name that is not valid) is logged and left out; the component
 * runs all the same.
 */
public final class Agent {

	private static final Logger LOGGER = Logger.getLogger(Agent.class.getName());

	private Agent() {
	}

	public static void register(String name, Object component) {
		final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			final ObjectName objectName = new ObjectName(name);
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
			server.registerMBean(component, objectName);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Could not register MBean " + name + ": " + e);
		}
	}

	public static void unregister(String name) {
		final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			final ObjectName objectName = new ObjectName(name);
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Could not unregister MBean " + name + ": " + e);
		}
	}

	public static void registerComponentMonitoring(String name, Object monitored) {
		register(name, monitored);
	}

	public static void unregisterComponentMonitoring(String name) {
		unregister(name);
	}
}
