package cmg.services.event.channel;

import cmg.services.PortHandler;
import cmg.services.event.monitor.EventMonitorImpl;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Events pushed in through handle() wait in the queue until a client pulls them with consume().
 * The MXBean side exposes queue size, poll age and state.
 */
public class EventChannelImpl extends EventMonitorImpl implements EventChannel, EventChannelImplMXBean {

	private static final long serialVersionUID = -5613556285203353362L;
	private final String identifier;
	private BlockingQueue<EventBody> eventQueue = new LinkedBlockingQueue<EventBody>();
	private final AtomicLong lastPoll = new AtomicLong(System.currentTimeMillis());
	/**
	 * Read once at class load. An absent or empty property means 15000 ms, and a non-numeric value
	 * makes Long.valueOf throw during class initialisation.
	 */
	private static final long TIMEOUT = System.getProperty("cmg.event.channel.timeout") == null || "".equals(System.getProperty("cmg.event.channel.timeout")) ? 15000 : Long
			.valueOf(System.getProperty("cmg.event.channel.timeout"));

	/**
	 * Longest time consume() blocks waiting for the first event. The default is 5000 ms, with the
	 * same parsing rules as TIMEOUT.
	 */
	private static final long CONSUME_TIMEOUT = System.getProperty("cmg.event.channel.consume.timeout") == null || "".equals(System.getProperty("cmg.event.channel.consume.timeout")) ? 5000 : Long
	                .valueOf(System.getProperty("cmg.event.channel.consume.timeout"));
	private volatile boolean consuming = false;
	private volatile boolean destroyed = false;
	private static final Logger LOGGER = LoggerFactory.createLogger(EventChannelFactory.LOGGER_NAME);

	/**
	 * Creates a new instance. Note that the identity must be unique.
	 * 
	 * @param identifier
	 *            the identity of this instance.
	 * @throws RemoteException
	 *             in case of a problem with accessing it through RMI.
	 */
	public EventChannelImpl(final String identifier) throws RemoteException {
		super(PortHandler.getManager());
		this.identifier = identifier;
		lastPoll.set(System.currentTimeMillis());
	}

	/** {@inheritDoc} */
	@Override
	public String getIdentifier() {
		return identifier; 
	}

	/**
	 * Adds an event to the current event collection.
	 * 
	 * @param event
	 *            the event to be added.
	 */
	@Override
	public void handle(final EventBody event) {
		if (isDestroyed()) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.log(Level.FINER, "Can not put events in a destroyed channel, " + event.getClass().getSimpleName());
			}
			return;
		}
		// The queue's capacity is Integer.MAX_VALUE, so offer fails only at that size. The event
		// is then dropped rather than blocking the sender.
		if (!eventQueue.offer(event)) {
			LOGGER.severe("Event queue in channel full, event discarded " + event.getClass().getSimpleName());
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<EventBody> consume() throws RemoteException {
		if (isDestroyed()) {
			throw new RemoteException("Channel previously destroyed.");
		}
		final List<EventBody> result = new ArrayList<EventBody>();
		try {
			// Both are set before the wait, so isAlive() reports true for the whole blocking poll
			// and the idle timer restarts at every call.
			consuming = true;
			lastPoll.set(System.currentTimeMillis());
			// Blocks up to CONSUME_TIMEOUT for the first event, then takes at most 20 more without
			// waiting, so one call returns 0 to 21 events.
			final EventBody event = eventQueue.poll(CONSUME_TIMEOUT, TimeUnit.MILLISECONDS);
			if (null != event) {
				result.add(event);
				eventQueue.drainTo(result, 20);
			}
		} catch (final InterruptedException e) {
			// NOP
		} finally {
			consuming = false;
		}
		// Empty when the wait timed out or was interrupted.
		return result;
	}

	/**
	 * Returns true if this channel is consuming or has been polled within the time-out.
	 * 
	 * @return true if the channel is alive.
	 */
	@Override
	public boolean isAlive() throws RemoteException {
		// A blocked consume() counts as alive whatever the poll age.
		if (consuming) {
			return true;
		}
		// Strictly greater, so with the default 15000 ms a channel is still alive at exactly 15 s.
		if (getTimeSinceLastPoll() > TIMEOUT) {
			return false;
		}
		return true;
	}

	/**
	 * Check if this channel currently is consuming.
	 */
	@Override
	public boolean isConsuming() {
		return consuming;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public void setDestroyed(final boolean destroyed) {
		// Only gates handle() and consume(). Events already queued stay in place.
		this.destroyed = destroyed;
	}

	/**
	 * Get the size of the eventQueue.
	 */
	@Override
	public int getQueueSize() {
		return eventQueue.size();
	}

	/**
	 * Time since the last poll.
	 */
	@Override
	public long getTimeSinceLastPoll() {
		return System.currentTimeMillis() - lastPoll.get();
	}

}
