package cmg.util.expirywatcher;

/**
 * Told by an expiry watcher about each expirable that has expired.
 */
public interface ExpiryListener {

	void expires(Expirable expired);
}
