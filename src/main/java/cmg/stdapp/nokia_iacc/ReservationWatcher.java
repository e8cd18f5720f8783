/*
 * Tracks pending reservations by session id, each with an absolute expiry time in milliseconds,
 * and runs a thread that removes expired entries and asks the server to drop them. start() sets
 * the run flag, launches run() on a new thread and registers the object for JMX monitoring. add()
 * and remove() change the shared concurrent map from other threads. stopRunning() clears the flag,
 * wakes the waiting loop through the map's monitor, empties the map and unregisters. The map's
 * monitor is the one object that both the loop's timed wait and stopRunning()'s notifyAll use.
 */
package cmg.stdapp.nokia_iacc;

import cmg.component.jmx.Agent;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReservationWatcher
							implements Runnable, ReservationWatcherMBean
{
	/**
	 * Values are absolute expiry instants that can be compared with System.currentTimeMillis();
	 * the map also serves as the monitor for waiting on and waking the watcher thread.
	 */
	private final ConcurrentMap<String, Long> pendingReservations = new ConcurrentHashMap<String, Long>();

	private volatile boolean shallRun	= false;

	private static final String NAME = "ReservationWatcher";

	private final Nokia_IACC_ServerImpl myServer;
	private final Logger myLogger;
	/**
	 * Upper bound, in milliseconds, on one wait of the loop; it is used when no reservation
	 * expires sooner.
	 */
	private final long reservationLifetime;

	public ReservationWatcher(final Nokia_IACC_ServerImpl server,
						      final Logger logger,
						      final long reservationLifeTime)
	{
		myServer          = server;
		myLogger          = logger;
		this.reservationLifetime = reservationLifeTime;
	}

	public void start()
	{
		final Thread runThread = new Thread( this, NAME);

		// Set before the thread starts, so run() sees true on its first check.
		shallRun = true;
		runThread.start();

		Agent.registerComponentMonitoring(
				"Activities:type=Nokia_IACC,name="+NAME,
				this);

		myLogger.finer("Reservation watcher thread started.");
	}

	public void add(String sessionId, long time)
	{
		// A repeated session id replaces the earlier expiry. The watcher is not woken, so a new
		// entry is only checked when the current wait ends.
		pendingReservations.put(sessionId,Long.valueOf(time));
	}

	public void remove(String sessionId)
	{
		if ( null==sessionId )
			return;

		try
		{
			pendingReservations.remove(sessionId);
		} catch ( java.lang.ClassCastException e)
		{
			if ( myLogger.isLoggable(Level.FINER))
			{
				myLogger.log(Level.FINER, "Tried to remove a session: "+sessionId+" but it resulted in a ClassCastException. \n" + e.getMessage(), e);
			}
		}

	}


	public void stopRunning()
	{
		shallRun = false;
		// wake up the watcher if waiting.
		synchronized (pendingReservations) { pendingReservations.notifyAll(); }
		if ( ! pendingReservations.isEmpty() )
		{
			try
			{
				// Gives the watcher thread a short pause while entries remain, before the map is
				// cleared below.
				Thread.sleep(200);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		clear();
		Agent.unregisterComponentMonitoring(
				"Activities:type=Nokia_IACC,name="+NAME);

		if ( myLogger.isLoggable(Level.FINER) )
			myLogger.finer("Reservation wathcer thread stopped.");
	}

	public void clear()
	{
		pendingReservations.clear();
	}

	//---------- Runnable------------

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// The flag is set in start() before the thread begins, so an early stop is kept.
		while (shallRun)
		{
			long  sleepTime = reservationLifetime;
			final long currentTime = System.currentTimeMillis();

			Map.Entry<String, Long>reservation ;
			for (Iterator<Map.Entry<String, Long>> iter = pendingReservations.entrySet().iterator(); iter.hasNext();)
			{
				reservation = iter.next();
				if ( null==reservation )
					continue;

				// An expired entry leaves the map first; the server is then asked to drop the
				// reservation, and the timeout is logged only when the server reports success.
				if (currentTime > reservation.getValue())
				{
					iter.remove();
					if ( myServer.removeReservation(reservation.getKey()) )
					{
						myLogger.finer("Reservation with id "+reservation.getKey()+" timed out.");
					}
				}
				else if ( sleepTime > (reservation.getValue()-currentTime))
				{
					// Shrinks the wait to the nearest future expiry. Example: with a lifetime of
					// 30000 and entries due in 5000 and 12000 ms, the wait is 5000.
					sleepTime = reservation.getValue()-currentTime;
				}
			}

			try
			{
				// Waits up to sleepTime; stopRunning() wakes the wait early.
				synchronized (pendingReservations)
				{
					// wait(0) would block with no timeout, so a zero wait skips waiting and
					// rescans at once; shallRun is checked again under the lock, so a stop that
					// was already signalled is not waited out.
					if ( shallRun && sleepTime > 0 )
						pendingReservations.wait(sleepTime);
				}
			} catch (InterruptedException e)
			{
				// An interrupt is only logged; the loop keeps going while shallRun is true.
				myLogger.log(Level.FINER, "Interrupted while waiting for reservation timeout",e);
			}
		}
	}

	// --------- ReservationWatcher Bean
	/**
	 * @see cmg.stdapp.nokia_iacc.ReservationWatcherMBean#getNumberOfReservations()
	 */
	@Override
	public int getNumberOfReservations()
	{
		return pendingReservations.size();
	}

	/**
	 * @see cmg.stdapp.nokia_iacc.ReservationWatcherMBean#getSessionTimeLeft(String)
	 */
	@Override
	public long getSessionTimeLeft(final String sessionId)
	{
		final Long reservation = pendingReservations.get(sessionId);
		if ( null != reservation )
		{
			// Seconds left, truncated by integer division, so 2500 ms gives 2. An expired entry
			// that has not yet been swept gives a negative value, and an unknown id gives -1.
			return (reservation.longValue()-System.currentTimeMillis())/1000L;
		}
		else
			return -1;
	}

}
