package cmg.services.counter;

import java.util.LinkedList;

/**
 * Keeps the last samples (time, counter value) of a counting PEG counter and gives the
 * transactions per second over the window they span.
 */
public class TPSSlidingWindow {

	private final int size;
	private final LinkedList<long[]> samples = new LinkedList<long[]>();

	/**
	 * @param size the number of samples kept
	 */
	public TPSSlidingWindow(int size) {
		this.size = size;
	}

	public synchronized void put(long time, long value) {
		samples.addLast(new long[] { time, value });
		while (samples.size() > size) {
			samples.removeFirst();
		}
	}

	/**
	 * @return the counted increase per second between the oldest and newest sample, 0 with
	 *         fewer than two samples
	 */
	public synchronized long getTPSValue() {
		if (samples.size() < 2) {
			return 0;
		}
		final long[] first = samples.getFirst();
		final long[] last = samples.getLast();
		final long millis = last[0] - first[0];
		if (millis <= 0) {
			return 0;
		}
		return (last[1] - first[1]) * 1000 / millis;
	}
}
