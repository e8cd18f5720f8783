package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck;

import com.ericsson.cm.common.util.Result;

/**
 * The first record number is the start value, and each next one is greater than the one before.
 */
public class SequenceCheckerIncPolicy implements SequenceChecker {

	private final int start;

	public SequenceCheckerIncPolicy(int start) {
		this.start = start;
	}

	public Result isValidSequence(int previous, int received, boolean initialized) {
		if (!initialized && received != start) {
			return Result.fail("Record number " + received + " starts the session where " + start + " was expected");
		}
		if (initialized && received <= previous) {
			return Result.fail("Record number " + received + " is not greater than the previous " + previous);
		}
		return Result.OK;
	}
}
