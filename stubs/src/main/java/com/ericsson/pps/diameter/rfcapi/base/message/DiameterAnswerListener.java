/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

/** Gets the answer to a sent request, or null as answer when the request timed out. */
public interface DiameterAnswerListener {
	void processAnswer(DiameterAnswer answer, DiameterRequest request);
}
