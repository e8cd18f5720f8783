/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

/** Told when the connection state of a peer changes: 0 Closed, 1 Open, 2 Suspect, 3 Terminating, 4 Setup. */
public interface StateChangeListener {
	int CLOSED = 0, OPEN = 1, SUSPECT = 2, TERMINATING = 3, SETUP = 4;

	void stateChanged(int oldState, int newState, String diameterUri);
}
