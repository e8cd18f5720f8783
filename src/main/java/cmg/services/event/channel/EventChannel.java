package cmg.services.event.channel;

import cmg.services.event.monitor.EventMonitor;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote event monitor whose buffered events are pulled by callers through consume(). isAlive()
 * lets a watcher reclaim channels that are no longer polled.
 */
public interface EventChannel extends Remote, EventMonitor {

	/**
	 * Takes the pending events from the event queue of this channel and returns them.
	 *
	 * @return a list of gathered events.
	 *
	 * @throws RemoteException in case of a problem with accessing the channel through RMI.
	 */
	List<EventBody> consume() throws RemoteException;

	/**
	 * Returns the identity of this event channel.
	 *
	 * @return the identity of this event channel.
	 *
	 * @throws RemoteException in case of a problem with accessing the channel through RMI.
	 */
	String getIdentifier() throws RemoteException;

	/**
	 * Returns a flag indicating if this channel is still "alive" or not. A channel which is not consuming and has not been polled within the time-out given by the system property
	 * <tt>cmg.event.channel.timeout</tt>, or 15 seconds if this property has not been set, is not considered as alive.
	 *
	 * @return true if the channel is consuming or has been polled within the time-out interval.
	 *
	 * @throws RemoteException in case of a problem with accessing the channel through RMI.
	 */
	boolean isAlive() throws RemoteException;
	
	/**
	 * In the implementation, a destroyed channel drops incoming events and consume() throws
	 * RemoteException. Setting the flag back to false re-enables both.
	 */
	void setDestroyed(boolean flag) throws RemoteException;
	
	boolean isDestroyed() throws RemoteException;
}
