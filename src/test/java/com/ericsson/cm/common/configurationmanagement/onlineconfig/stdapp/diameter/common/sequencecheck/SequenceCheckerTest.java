/*
 * Checks the four sequence policies on pairs of previous and next numbers. A false third argument
 * marks the first number, which is checked against the policy's start value rather than against
 * the previous one.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequenceCheckerTest {

	@Test
	public void increaseByOneStartsAtItsStartValueAndStepsByOne() {
		SequenceChecker checker = new SequenceCheckerIncOnePolicy(1);
		// With no previous number the next must equal the start value 1, so 0 fails. After that
		// the next must be exactly the previous plus one, so 1 then 2 passes and 1 then 3 fails.
		assertTrue(checker.isValidSequence(0, 1, false).isOk());
		assertFalse(checker.isValidSequence(0, 0, false).isOk());
		assertTrue(checker.isValidSequence(1, 2, true).isOk());
		assertFalse(checker.isValidSequence(1, 3, true).isOk());
	}

	@Test
	public void increaseAcceptsGapsButNoStepBack() {
		SequenceChecker checker = new SequenceCheckerIncPolicy(0);
		// With start value 0, a first number of 1 is refused. Later any larger number passes, even
		// after a gap, but an equal number does not.
		assertFalse(checker.isValidSequence(0, 1, false).isOk());
		assertTrue(checker.isValidSequence(0, 5, true).isOk());
		assertFalse(checker.isValidSequence(5, 5, true).isOk());
	}

	@Test
	public void nextDifferentOnlyRefusesARepeat() {
		SequenceChecker checker = new SequenceCheckerDifferentPolicy();
		assertTrue(checker.isValidSequence(7, 7, false).isOk());
		assertTrue(checker.isValidSequence(7, 2, true).isOk());
		assertFalse(checker.isValidSequence(7, 7, true).isOk());
		assertTrue(new SequenceCheckerNonePolicy().isValidSequence(7, 7, true).isOk());
	}
}
