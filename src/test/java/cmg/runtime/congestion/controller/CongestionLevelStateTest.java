/*
 * level builds a congestion level with one activity holding one Unmanaged_Request signature at a
 * given blocking rate. rejected sends requests through an inspector and counts the
 * CongestionExceptions. When the activity is UNMANAGED the rate decides the count. When the level
 * names another activity, every request is rejected.
 */
package cmg.runtime.congestion.controller;

import static org.junit.Assert.assertEquals;

import cmg.runtime.congestion.model.Activity;
import cmg.runtime.congestion.model.CongestionLevel;
import cmg.runtime.congestion.model.ObjectFactory;
import cmg.runtime.congestion.model.Signature;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.engine.processing.UnmanagedRequest;

import java.math.BigInteger;

import org.junit.Test;

public class CongestionLevelStateTest {

	private static CongestionLevel level(String activityName, int blockingRate) {
		ObjectFactory factory = new ObjectFactory();
		Signature signature = factory.createSignature();
		signature.setName("Unmanaged_Request");
		signature.setIdentifier("0");
		signature.setBlockingRate(BigInteger.valueOf(blockingRate));
		Activity activity = factory.createActivity();
		activity.setName(activityName);
		activity.getSignature().add(signature);
		CongestionLevel level = factory.createCongestionLevel();
		level.setName("High");
		level.getActivity().add(activity);
		return level;
	}

	/**
	 * Package visible so RatioBasedInspectorTest counts rejections the same way; a request that
	 * passes adds nothing.
	 */
	static int rejected(RequestInspector inspector, int requests) {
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
	public void aRaisedLevelBlocksTheRequestsOfItsActivitiesByTheirSignaturesRate() {
		CongestionLevelState<TriggerLevel> state = new CongestionLevelState<TriggerLevel>(level("UNMANAGED", 50), 0);
		// Rate 50 over 10 requests gives exactly 5 rejections.
		assertEquals(5, rejected(state, 10));
	}

	@Test
	public void requestsOfAnActivityThatTheLevelDoesNotNameAreRejected() {
		CongestionLevelState<TriggerLevel> state = new CongestionLevelState<TriggerLevel>(level("Front", 0), 0);
		// The level names only Front, so even at rate 0 all 3 UnmanagedRequests are rejected.
		assertEquals(3, rejected(state, 3));
	}
}
