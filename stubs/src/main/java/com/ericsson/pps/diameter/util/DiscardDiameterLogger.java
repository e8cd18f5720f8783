/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.util;

/** A logger that drops everything. */
public class DiscardDiameterLogger extends DiameterLoggerFactory implements DiameterLoggerInterface {
	public DiameterLoggerInterface getLogger(String name) {
		return this;
	}

	public boolean isDebugLevel() {
		return false;
	}

	public void exception(String msg) {
	}

	public void error(String msg) {
	}

	public void partial(String msg) {
	}

	public void fine(String msg) {
	}

	public void debug(String msg) {
	}
}
