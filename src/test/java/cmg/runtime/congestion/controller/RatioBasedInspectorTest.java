package cmg.runtime.congestion.controller;

import static org.junit.Assert.assertEquals;

import cmg.runtime.congestion.model.Signature;
import cmg.runtime.engine.processing.UnmanagedRequest;

import java.math.BigInteger;

import org.junit.Test;

public class RatioBasedInspectorTest {

	private static int rejected(int blockingRate, int requests) {
		Signature signature = new Signature();
		signature.setBlockingRate(BigInteger.valueOf(blockingRate));
		RatioBasedInspector inspector = new RatioBasedInspector(signature);
		int rejected = 0;
		for (int i = 0; i < requests; i++) {
			try {
				inspector.controlAccess(new UnmanagedRequest());
			} catch (CongestionException e) {
				rejected++;
			}
		}
		return rejected;
	}

	@Test
	public void aCongestedSignatureRejectsItsBlockingRateInPercent() {
		assertEquals(0, rejected(0, 100));
		assertEquals(25, rejected(25, 100));
		assertEquals(100, rejected(100, 100));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aBlockingRateAboveHundredIsRefused() {
		rejected(101, 1);
	}
}
