package cmg.util.timeouthandler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Creates timestamps and keeps track of the current time. The time is only
 * updated each time interval specified by {@link #updateInterval} to avoid
 * calling {@link System#currentTimeMillis()} too many times. A timestamp is
 * therefore only as accurate as the update interval.
 * 
 * <br>
 * The sequence number is never reset, so stamps stay distinct across updates.
 */
public class TimeStampFactory extends Thread {

	private long updateInterval = 100;
	private volatile boolean keepRunning = true;

	private long currentTime = 0;
	private int sequenceNumber = 0;

	private long defaultOffset = 0;

	private final Lock lock = new ReentrantLock();

	/**
	 * @param updateInterval
	 *            specifies the time interval between updating the time in
	 *            milliseconds
	 * @param theDefaultOffset
	 *            the default offset to add to current time in milliseconds
	 */
	public TimeStampFactory(long updateInterval, long theDefaultOffset) {
		this(updateInterval);
		this.defaultOffset = theDefaultOffset;
	}

	/**
	 * @param updateInterval
	 *            specifies the time interval between updating the time in
	 *            milliseconds
	 */
	public TimeStampFactory(long updateInterval) {
		super("TimeStampFactory");

		this.updateInterval = updateInterval;
		// The time is set here so stamps made before the thread starts are valid. Until run() is
		// running, the time never advances.
		this.currentTime = System.currentTimeMillis();
	}

	public TimeStamp createTimeStamp() {
		return createTimeStamp(null);
	}

	public TimeStamp createTimeStamp(long offset, ExpireAction action) {

		lock.lock();
		// Taking both values under one lock pairs each sequence number with the tick it was issued
		// in. Numbers are unique across ticks.
		int newSequenceNumber = sequenceNumber++;
		long time = currentTime;
		lock.unlock();

		// Expiry is the tick time plus the offset, e.g. tick 1000 and offset 5000 give 6000. It is
		// accurate only to updateInterval.
		return new TimeStamp(time + offset, newSequenceNumber, action);
	}

	public TimeStamp createTimeStamp(ExpireAction action) {
		return createTimeStamp(defaultOffset, action);
	}

	/**
	 * Stops the factory thread from running. <br>
	 * Note: The factory can no longer be started.
	 */
	public void stopRunning() {
		keepRunning = false;
	}

	@Override
	public void run() {

		while (keepRunning) {
			lock.lock();
			currentTime = System.currentTimeMillis();
			lock.unlock();

			try {
				// An interrupt does not stop the thread; only stopRunning ends the loop.
				Thread.sleep(updateInterval);
			} catch (Exception e) {
			}
		}
	}
}
