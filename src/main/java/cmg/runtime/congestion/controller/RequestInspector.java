package cmg.runtime.congestion.controller;

import cmg.runtime.engine.processing.Request;

/**
 * Decides whether a request may start a transaction.
 */
public interface RequestInspector {

	/**
	 * @throws CongestionException when the request is rejected
	 */
	void controlAccess(Request request) throws CongestionException;
}
