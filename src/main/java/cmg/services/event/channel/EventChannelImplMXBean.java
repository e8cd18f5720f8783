/*
 * Read-only management view of a channel, exposed when the factory registers it.
 */
package cmg.services.event.channel;

import java.rmi.RemoteException;

public interface EventChannelImplMXBean {
	boolean isConsuming();

	boolean isAlive() throws RemoteException;

	int getQueueSize();

	long getTimeSinceLastPoll();

	boolean isDestroyed();
}
