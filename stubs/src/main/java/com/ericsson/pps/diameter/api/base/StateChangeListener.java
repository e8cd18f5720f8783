/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** Told when the connection state of a peer changes: 0 Closed, 1 Open, 2 Suspect, 3 Terminating, 4 Setup. */
public interface StateChangeListener {
	void stateChanged(int oldState, int newState, String diameterUri);
}
