/*
 * Creates each event channel with an identifier from a shared counter ("0", "1", …, distinct
 * within this JVM) and registers it with the platform MBean server so it can be inspected.
 */
package cmg.services.event.channel;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class EventChannelFactory {

	private static final AtomicInteger IDENTITY_GENERATOR = new AtomicInteger();
	public static final String LOGGER_NAME = "module.Event Management.Event Channel";
	private static final Logger LOGGER = LoggerFactory.createLogger(LOGGER_NAME);

	private EventChannelFactory() {
	}

	public static EventChannel createChannel() throws RemoteException {
		EventChannelImpl channel = new EventChannelImpl(String.valueOf(IDENTITY_GENERATOR.getAndIncrement()));
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			mbs.registerMBean(channel, new ObjectName("Online:component=Event,package=Channel,name=Channel-" + channel.getIdentifier()));
		} catch (Exception e) {
			LOGGER.log(Level.FINER, "Failed to register management bean.", e);
		}
		return channel;
	}
}
