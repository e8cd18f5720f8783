package cmg.services.event.monitor;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Used by {@link EventListener}s that have set the deliverMode option to TRANSIENT.
 * Implementations could perform some kind of routing logic or something along those lines.
 * @tm.javadoc.remark To use an implementation during Event Subscription, the implemented class should be provided as an argument to <i>addEventListener()</i> in the <b><i>EventFilter</i></b> object.
 */
public interface EventMonitor extends Remote {

	/**
	 * Override this method to handle a notification.
	 * 
	 * @param eventBody the notification to handle
	 * 
	 * @throws Exception when unable to handle the events
	 */
	public void handle(EventBody eventBody) throws Exception;

	/**
	 * Override this method in very rare cases, to handle a collection of notifications.
	 * Normally you should implement {@link #handle(EventBody eventBody)} only.
	 * 
	 * @param eventBodyArray an array of notifications
	 * 
	 * @throws RemoteException to inform the client of a communication failure
	 */
	public void handle(EventBody[] eventBodyArray) throws RemoteException;
}
