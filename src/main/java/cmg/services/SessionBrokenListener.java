package cmg.services;

/**
 * Told the IP address of a client whose connection was lost.
 */
public interface SessionBrokenListener {

	public void broken(String name);
}
