/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/** Handles a redirect answer (Result-Code 3006) to a sent request; returns true when it took the request over. */
public interface RedirectHandler {
	boolean handleRedirect(DiameterRequest request, DiameterAnswer answer, DiameterAnswerListener listener);
}
