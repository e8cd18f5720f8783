package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck;

import com.ericsson.cm.common.util.Result;

/**
 * Accepts any first record number, and then any number but the one before.
 */
public class SequenceCheckerDifferentPolicy implements SequenceChecker {

	public Result isValidSequence(int previous, int received, boolean initialized) {
		if (initialized && received == previous) {
			return Result.fail("Record number " + received + " repeats the previous one");
		}
		return Result.OK;
	}
}
