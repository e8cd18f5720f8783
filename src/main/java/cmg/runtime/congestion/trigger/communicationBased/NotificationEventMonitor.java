/*
 * Feeds notification events to a CommunicationTrigger, which builds one of these monitors in its
 * localInitialise. The constructor registers the monitor with Services behind a filter that keeps
 * only NotificationEvent instances. Each accepted event's source, notification id and identifier
 * go to notificationReceived. If registration fails, the error is only logged and construction
 * still completes.
 */
package cmg.runtime.congestion.trigger.communicationBased;

import cmg.services.Services;
import cmg.services.event.filter.EventFilter;
import cmg.services.event.monitor.EventMonitor;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * <p>
 * Description: The event monitor used registered for incoming notifications - {@link NotificationEvent}.
 * </p>
 */
public class NotificationEventMonitor implements EventMonitor {

	/** CommunicationTrigger that monitors the registered notifications */
	private final CommunicationTrigger myTrigger;

	/**
	 * Constructor - register to the Messaging and Event service.
	 * @param trigger Instance of the CommunicationTrigger to refer to.
	 */
	public NotificationEventMonitor(CommunicationTrigger trigger) {
		myTrigger = trigger;
		try{
			EventFilter eventFilter = new EventFilter(){
				private static final long serialVersionUID = -1971801416633803845L;

                @Override
                public boolean shallBeDiscarded(EventBody event) {
                    // Returning false keeps the event, so every other event type is discarded
                    // before reaching handle.
                    if (event instanceof NotificationEvent) {
                        return false;
                    }
                    return true;
                }
            };
            Services.register(this, eventFilter, false);
		}catch (ServiceNotAvailableException e) {
			trigger.getLogger().log(Level.SEVERE, "Failed to register event monitor", e);
		}
	}

	@Override
	public void handle(EventBody[] event) throws RemoteException {
		for (int i = 0; i < event.length; i++) {
			// Null slots in a batch are skipped, not forwarded.
			if (event[i] != null) {
				handle(event[i]);
			}
		}
	}

	@Override
	public void handle(EventBody event) {
		// The type check guards the casts below, and a null source is dropped because
		// notificationReceived builds its lookup key from it.
		if (event instanceof NotificationEvent && ((NotificationEvent)event).getSource() != null) {
			myTrigger.notificationReceived(((NotificationEvent)event).getSource(), 
                ((NotificationEvent)event).getNotificationId(),
                ((NotificationEvent)event).getIdentifier());
		}
	}
}
