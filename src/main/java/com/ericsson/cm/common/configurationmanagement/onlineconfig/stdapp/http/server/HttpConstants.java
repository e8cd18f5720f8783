package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transaction time out, in milliseconds, of each HTTP server, keyed by the port that it
 * listens on: the servlet waits that long for the workflow's answer to a request.
 */
public final class HttpConstants {

	private static final Map<Integer, Integer> timeOuts = new ConcurrentHashMap<Integer, Integer>();

	private HttpConstants() {
	}

	public static void setTimeOut(Integer aPort, Integer aTimeOut) {
		timeOuts.put(aPort, aTimeOut);
	}

	/**
	 * @return the time out of the server on aPort, 0 (wait without limit) when none is set
	 */
	public static int getTimeOut(Integer aPort) {
		Integer theTimeOut = timeOuts.get(aPort);
		return theTimeOut == null ? 0 : theTimeOut.intValue();
	}
}
