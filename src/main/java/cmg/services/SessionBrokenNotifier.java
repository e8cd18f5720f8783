package cmg.services;

/**
 * Keeps the session-broken listeners and tells them of a lost connection.
 */
public interface SessionBrokenNotifier {

	public void register(SessionBrokenListener aSessionBrokenListener);

	public void unregister(SessionBrokenListener aSessionBrokenListener);

	public void notify(String name);
}
