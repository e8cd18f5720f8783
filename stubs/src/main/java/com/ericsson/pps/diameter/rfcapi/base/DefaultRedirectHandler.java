/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/** Sends a redirected request on to the first Redirect-Host of the answer that the stack knows and has a connection to. */
public class DefaultRedirectHandler implements RedirectHandler {
	private final DiameterStack stack;

	public DefaultRedirectHandler(DiameterStack stack) {
		this.stack = stack;
	}

	public boolean handleRedirect(DiameterRequest request, DiameterAnswer answer, DiameterAnswerListener listener) {
		Avp[] hosts = answer.getAvps(292);
		for (int i = 0; hosts != null && i < hosts.length; i++) {
			try {
				String host = new DiameterUri(hosts[i].getAsUTF8String()).getHost();
				if (stack.peerManager.getPeerTable().getPeerInfo(host) != null) {
					request.setDestinationHost(host);
					request.send(listener);
					return true;
				}
			} catch (Exception e) {
				// try the next host
			}
		}
		return false;
	}
}
