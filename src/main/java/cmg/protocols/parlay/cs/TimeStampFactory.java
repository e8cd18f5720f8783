package cmg.protocols.parlay.cs;

/**
 * Gives the session time outs of the charging sessions: the current time in milliseconds, made
 * unique so that no two sessions share a time out.
 */
public final class TimeStampFactory {

	private static long lastTimestamp = 0;

	private TimeStampFactory() {
	}

	/**
	 * @return the current time in milliseconds, or one more than the last timestamp given when
	 *         that is not behind it
	 */
	public static synchronized long getUniqueTimestamp() {
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		return lastTimestamp;
	}
}
