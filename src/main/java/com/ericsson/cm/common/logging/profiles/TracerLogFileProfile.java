/*
 * Adds nothing to LogFileProfile; LoggerFactory.setupTracerLogs takes its logSize and logCount for
 * the tracer.log files.
 */
package com.ericsson.cm.common.logging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The log files of the tracer.
 */
public class TracerLogFileProfile extends LogFileProfile {

	private static final long serialVersionUID = 1L;

	public TracerLogFileProfile(BaseSystem esys) {
		super(esys);
	}
}
