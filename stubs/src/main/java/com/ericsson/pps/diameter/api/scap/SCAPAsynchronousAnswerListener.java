/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

/** Gets the answer to a submitted ACR, or null as answer when it timed out. */
public interface SCAPAsynchronousAnswerListener {
	void processAnswer(SCAPAca aca, SCAPAcr acr);
}
