package cmg.util.expirywatcher;

/**
 * Something that an expiry watcher expires at its expiry time; they are ordered by that time.
 */
public interface Expirable extends Comparable<Expirable> {

	TimeStamp getExpiryTime();

	/**
	 * Called by the expiry watcher when the expiry time has passed, before the listeners.
	 */
	void expire();
}
