/*
 * Gives a RatioBasedInspector a signature with a blocking rate and runs requests through it.
 * Rejections must equal the rate in percent of 100 requests, and a rate of 101 must be refused.
 */
package cmg.runtime.congestion.controller;

import static org.junit.Assert.assertEquals;

import cmg.runtime.congestion.model.Signature;

import java.math.BigInteger;

import org.junit.Test;

public class RatioBasedInspectorTest {

	private static int rejected(int blockingRate, int requests) {
		Signature signature = new Signature();
		signature.setBlockingRate(BigInteger.valueOf(blockingRate));
		return CongestionLevelStateTest.rejected(new RatioBasedInspector(signature), requests);
	}

	@Test
	public void aCongestedSignatureRejectsItsBlockingRateInPercent() {
		assertEquals(0, rejected(0, 100));
		assertEquals(25, rejected(25, 100));
		assertEquals(100, rejected(100, 100));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aBlockingRateAboveHundredIsRefused() {
		// The IllegalArgumentException may come from building the inspector or from its single
		// request; either one passes.
		rejected(101, 1);
	}
}
