package cmg.services.event.local;

import cmg.services.Services;
import cmg.services.config.GeneralManagerProfile;
import cmg.services.event.AbstractEventManager;
import cmg.services.event.filter.EventFilter;
import cmg.services.event.monitor.EventMonitor;
import cmg.services.event.user.UserEventManager;
import cmg.services.events.UserEvent;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An client-side local event manager based on in-memory Java objects.
 * It is a Singleton, so that it could be shared within a Java VM.
 * <br>
 * It sends collected events to registered monitors every second
 * (see inner class SendEventsTask).
 */
public final class LocalEventManagerImpl extends AbstractEventManager implements Remote {
	/////////////////////////////////////////////
	// Common variables

	/**
	 * In-memory storage of the registered event monitors.
	 * key: event monitor ID (the monitor's string representation),
	 * value: event monitor and its event filter
	 */
	private Map<String,LocalEventMonitorInfo> eventMonitorsInfo = new HashMap<String,LocalEventMonitorInfo>();

	/**
	 * List of events to be sent to registered monitors
	 */
	private List<EventBody> toSend = new LinkedList<EventBody>();

	/**
	 * Flag, set when initialization is complete
	 */
	private boolean ready = false;

	/**
	 * A single '#' byte. fieldSeparatorAsString decodes it with the platform default charset.
	 */
	private static final byte[] fieldSeparator = {(byte)'#'};

	public static final String fieldSeparatorAsString = new String(fieldSeparator);

	/////////////////////////////////////////////
	// Singleton related code

	private static LocalEventManagerImpl ourInstance;

	/**
	 * Created on first call. Synchronized so concurrent first calls share one instance and one
	 * SendEventsTask.
	 */
	public static synchronized LocalEventManagerImpl getInstance() {
		if (ourInstance == null) {
			ourInstance = new LocalEventManagerImpl();
		}

		return ourInstance;
	}

	/**
	 * Constructor.
	 * Schedules the send events task.
	 */
	private LocalEventManagerImpl() {
		super();

		// Schedule the send task
		Scheduler.add(new SendEventsTask());
		// register(monitor, ...) rejects calls until this is set, after the send task is
		// scheduled.
		ready = true;
	}

	@Override
	public void register(EventMonitor monitor, EventFilter filter, String vmId) {
		if (!ready) {
			throw new IllegalStateException("Registry initialisation not complete");
		}

		synchronized(this.eventMonitorsInfo) {
			// Monitors are keyed by toString(), so two monitors with equal string forms replace
			// each other. Registering a monitor again replaces its filter.
			String monitorId = monitor.toString();
			synchronized(this.eventMonitorsInfo) {
				eventMonitorsInfo.put(monitorId, new LocalEventMonitorInfo(monitor, filter));
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void unregister(final EventMonitor monitor) {
		synchronized(this.eventMonitorsInfo) {
			synchronized(this.eventMonitorsInfo) {
				// Removal is by toString(), and a monitor that is not registered is ignored.
				eventMonitorsInfo.remove(monitor.toString());
			}
		}
	}

	/**
	 * Used by local components to register events.
	 */
	@Override
	public void register(final EventBody[] events) {
		// Events are only buffered here; delivery happens on the next SendEventsTask run.
		for (int i = 0; i < events.length; i++) {
			this.handleEvent(events[i]);
		}
	}

	/**
	 * Used by local components to register an event.
	 */
	@Override
	public void register(final EventBody event) {
		final EventBody[] e = new EventBody[1];
		e[0] = event;
		
		this.handleEvent(event);
	}
	
	/** {@inheritDoc} */
	@Override
	public UserEvent[] getUserEvents(final Calendar start, final Calendar stop) throws RemoteException {
		return null;
	}

	/**
	 * returns true, if a monitor is already registered
	 */
	@Override
	public boolean isRegistered(final EventMonitor monitor) {
		if (eventMonitorsInfo != null) {
			synchronized(this.eventMonitorsInfo) {
				return eventMonitorsInfo.containsKey(monitor.toString());
			}
		} else {
			return false;
		}
	}

	/**
	 * Adds a single event to the list of "events to be sent" - Synchronized!
	 *
	 * @param event
	 */
	private void handleEvent(EventBody event) {
		// Guarded by toSend's own lock, which SendEventsTask also takes to drain the list in one
		// step.
		synchronized(toSend) {
			toSend.add(event);
		}
	}

	/**
	 * Updates information from the last notification.
	 *
	 * @param config
	 *            the new configuration.
	 */
	@Override
	public void notifyUpdate(final GeneralManagerProfile config) {
	}

	/**
	 * Retrieves events that have occurred during a specific period.
	 * Currently always returns an empty array.
	 *
	 * @param start
	 *            the start date.
	 * @param stop
	 *            the stop date.
	 *
	 * @return the found events.
	 */
	public EventBody[] getEvents(final Calendar start, final Calendar stop) {
		final List<EventBody> results = new Vector<EventBody>();

		final EventBody[] events = new EventBody[results.size()];
		results.toArray(events);
		return events;
	}

	/**
	 * Return the folder containing the persistent event file.
	 */
	protected String getEventPath() {
		// Always ends with a separator, so a file name can be appended directly.
		return Services.getVarPath() + File.separator + "events" + File.separator;
	}

	/** {@inheritDoc} */
	@Override
	public UserEventManager getUserEventManager() throws RemoteException {
		return null;
	}

	/**
	 * Returns the number of events waiting to be sent.
	 */
	@Override
	public int getBufferSize() {
		return toSend.size();
	}

	/**
	 * Returns the number of registered monitors.
	 */
	@Override
	public int getNumberOfMonitors() {
		return eventMonitorsInfo.size();
	}

	/**
	 * Scheduled task sending the collected events to the registered monitors and clearing the collection.
	 * <br>
	 * Monitors whose handling fails with an exception (either Local or Remote,
	 * since RemoteException is a subclass of Exception) are removed.
	 */
	class SendEventsTask extends SchedulableTask {

		private long execTime;

		public SendEventsTask() {
			// First run 5000 ms after construction; later runs are about 1000 ms apart.
			execTime = System.currentTimeMillis() + 5000;
		}

		@Override
		public void execute() {
			List<String> toRemove = new LinkedList<String>(); // failed monitors, scheduled for removal
			// The map lock is held for the whole pass, so register and unregister wait while
			// monitors handle events and the map cannot change under the iterator.
			synchronized(eventMonitorsInfo) {
				EventBody[] eventsRef;
				// Get the list of events atomically
				synchronized(toSend) {
					// Taken and cleared under one lock, so events added later wait for the next
					// pass. Events taken while no monitor is registered are dropped.
					eventsRef = new EventBody[toSend.size()];
					toSend.toArray(eventsRef);
					toSend.clear();
				}
				final Iterator<String> iter = eventMonitorsInfo.keySet().iterator();

				while (iter.hasNext()) {
					String monId = iter.next();
					LocalEventMonitorInfo info = eventMonitorsInfo.get(monId);
					if (info != null) {
						// Each monitor gets its own copy because discarded entries are nulled in
						// place. Sharing one array would hide events from later monitors.
						EventBody[] events = new EventBody[eventsRef.length];
						System.arraycopy(eventsRef, 0, events, 0, events.length);
						boolean atLeastOneInteresting = false;
						for (int i = 0; i < events.length; i++) {
							// Discarded events become null slots and length and order are kept, so
							// monitors may receive arrays that contain nulls.
							if (info.getFilter().shallBeDiscarded(events[i])) {
								events[i] = null;
							} else {
								atLeastOneInteresting = true;
							}
						}

						//check if there is something interesting to send...
						if (atLeastOneInteresting) {
							// Any exception, including RemoteException, marks the monitor for
							// removal. Removal waits until after the loop so the keySet iterator
							// stays valid.
							try {
								info.getMonitor().handle(events);
							} catch(Exception e) { // catch ALL failures
								// Schedule this failed monitor for removal
								if (!toRemove.contains(monId)) {
									toRemove.add(monId);
								}
							}
						}
					}
				}
				/* Deferred removal of failed event monitors */
				eventMonitorsInfo.keySet().removeAll(toRemove);

				// Set after the pass, so the next run starts 1000 ms after this one finishes.
				execTime = System.currentTimeMillis() + 1000;
			}
		}

		@Override
		public long getNextPlannedExecTime() {
			return this.execTime;
		}
	}
}
