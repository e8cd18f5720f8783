package com.ericsson.cm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable's stack trace into text for a log or a notification.
 */
public final class StackTraceUtil {

	private StackTraceUtil() {
	}

	public static String getStackTrace(Throwable aThrowable) {
		StringWriter theText = new StringWriter();
		PrintWriter theWriter = new PrintWriter(theText);
		aThrowable.printStackTrace(theWriter);
		theWriter.flush();
		return theText.toString();
	}
}
