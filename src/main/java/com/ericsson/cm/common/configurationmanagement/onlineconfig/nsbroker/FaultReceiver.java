package com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker;

/**
 * Told of the faults of a name space: a parameter that it lacks, an operation that it refuses.
 */
public interface FaultReceiver {

	void missingParameter(Object aParameter);

	void accessDenied(Object aParameter, String anOperation);

	void error(String aText);
}
