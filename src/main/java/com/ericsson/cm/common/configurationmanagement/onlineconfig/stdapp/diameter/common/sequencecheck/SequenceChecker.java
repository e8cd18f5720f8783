package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck;

import com.ericsson.cm.common.util.Result;

/**
 * Checks the record number of a session request against the one of the request before it.
 */
public interface SequenceChecker {

	/**
	 * The policies that the DiameterSessionProfile names in recordNumberSequenceCheck.
	 */
	enum Policies {
		NONE, NEXT_DIFFERENT, START_0_INCREASE_1, START_1_INCREASE_1, START_0_INCREASE, START_1_INCREASE
	}

	/**
	 * @param previous    The record number of the session's last request.
	 * @param received    The record number of the new request.
	 * @param initialized False for the first request of the session.
	 * @return OK, or a failure whose message tells why the number is out of sequence.
	 */
	Result isValidSequence(int previous, int received, boolean initialized);
}
