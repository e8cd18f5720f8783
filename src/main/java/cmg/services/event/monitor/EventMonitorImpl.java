package cmg.services.event.monitor;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;

/**
 * EventMonitorImpl.java abstract class that implements EventMonitor class.
 */
public abstract class EventMonitorImpl extends UnicastRemoteObject implements EventMonitor {

	private static final long serialVersionUID = 1624540737119094510L;
	private static final String LOGGER_NAME = "module.Event Management.EventMonitor";

	/**
	 * Constructs an <code>EventMonitorImpl</code> object, and exports it on the
	 * specified port. A port number of zero will use an anonymous port.
	 * 
	 * @param port
	 *            The port number on which the remote object is exported. Value
	 *            can be between 0 and 65535.
	 * @throws RemoteException
	 *             to inform the client of a communication failure
	 */
	public EventMonitorImpl(int port) throws RemoteException {
		super(port);
	}

	/*
	 * @see cmg.services.event.monitor.EventMonitor#handle(com.ericsson.cm.
	 * common.messagingframework.javabeans.EventBody[])
	 */
	public final void handle(EventBody[] eventBodyArray) { 

		// Each element is handled on its own. A null element is skipped, and an exception from one
		// element is logged so the rest of the array is still delivered. Because of this, the
		// remote caller never sees a failure from an individual event.
		for (EventBody eventBody : eventBodyArray) {
			try {
				if (null != eventBody) {
					handle(eventBody);
				}
			} catch (Exception e) {
				LoggerFactory.createLogger(LOGGER_NAME).log(Level.SEVERE, "Caught exception while trying to handle event", e);
			}
		}

	}

}
