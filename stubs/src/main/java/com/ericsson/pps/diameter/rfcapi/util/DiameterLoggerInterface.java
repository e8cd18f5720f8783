/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.util;

/** Where the stack writes its log. */
public interface DiameterLoggerInterface {
	boolean isDebugLevel();

	void exception(String msg);

	void error(String msg);

	void partial(String msg);

	void fine(String msg);

	void debug(String msg);
}
