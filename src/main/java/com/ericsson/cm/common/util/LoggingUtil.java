package com.ericsson.cm.common.util;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Logger;

/**
 * Gives the classes outside the activities their logger, made by LoggerFactory so that it follows
 * the logger profile.
 */
public final class LoggingUtil {

	private LoggingUtil() {
	}

	public static Logger getLogger(String aName) {
		return LoggerFactory.createLogger(aName);
	}
}
