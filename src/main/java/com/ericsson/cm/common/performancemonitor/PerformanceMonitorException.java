package com.ericsson.cm.common.performancemonitor;

/**
 * Thrown when a performance monitor cannot be created or run.
 */
public class PerformanceMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	public PerformanceMonitorException(String aMessage) {
		super(aMessage);
	}

	public PerformanceMonitorException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
