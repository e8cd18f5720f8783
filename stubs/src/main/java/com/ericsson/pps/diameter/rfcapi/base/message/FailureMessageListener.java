/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

/** Told when a relayed request could not be delivered or got no answer; answer is the error answer sent back. */
public interface FailureMessageListener {
	void processFailure(DiameterMessage request, DiameterMessage answer);
}
