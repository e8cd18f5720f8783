/*
 * A SequenceChecker that never fails: isValidSequence returns Result.OK whatever the previous,
 * received or initialized values are.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck;

import com.ericsson.cm.common.util.Result;

/**
 * Accepts every record number.
 */
public class SequenceCheckerNonePolicy implements SequenceChecker {

	public Result isValidSequence(int previous, int received, boolean initialized) {
		return Result.OK;
	}
}
