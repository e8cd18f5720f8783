package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck;

import com.ericsson.cm.common.util.Result;

/**
 * The first record number is the start value, and each next one is the one before plus one.
 */
public class SequenceCheckerIncOnePolicy implements SequenceChecker {

	private final int start;

	public SequenceCheckerIncOnePolicy(int start) {
		this.start = start;
	}

	public Result isValidSequence(int previous, int received, boolean initialized) {
		int expected = initialized ? previous + 1 : start;
		if (received != expected) {
			return Result.fail("Record number " + received + " received where " + expected + " was expected");
		}
		return Result.OK;
	}
}
