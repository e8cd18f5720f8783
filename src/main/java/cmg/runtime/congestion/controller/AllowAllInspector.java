/*
 * A RequestInspector that never throws CongestionException, so no request is ever rejected.
 */
package cmg.runtime.congestion.controller;

import cmg.runtime.engine.processing.Request;

/**
 * Lets every request through.
 */
class AllowAllInspector implements RequestInspector {

	public void controlAccess(Request request) {
	}
}
