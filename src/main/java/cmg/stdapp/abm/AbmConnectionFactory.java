/*
 * Creates ABM connections, returning each new socket-backed AbmConnectionImpl typed only as the
 * AbmConnection interface.
 */
package cmg.stdapp.abm;

import java.util.logging.Logger;

public class AbmConnectionFactory {

	/**
	 * Private, so the class is used only through its static factory method.
	 */
	private AbmConnectionFactory() {
	}

	public static AbmConnection createAbmConnection(
			AbstractConnectionManager owner, String name, String host,
			int port, Logger logger) {
		return new AbmConnectionImpl(owner, name, host, port, logger);
	}
}
