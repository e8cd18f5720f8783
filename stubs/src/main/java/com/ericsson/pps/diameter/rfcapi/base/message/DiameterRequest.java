/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import java.io.IOException;

/** A request: sent through its stack to a peer, and answered with createAnswer. */
public class DiameterRequest extends DiameterMessage {

	public DiameterRequest(int commandCode) {
		super(commandCode);
		setRequestBit(true);
		setProxiableBit(true);
	}

	/** The request view of a received request message. */
	public DiameterRequest(DiameterMessage msg) throws BadMessageException {
		super(msg);
		if (!msg.isRequest()) {
			throw new BadMessageException(msg, "Not a request");
		}
	}

	private void replace(Avp avp) {
		removeAll(avp.getAvpCode(), avp.getVendorId());
		add(avp);
	}

	public void setDestinationHost(String host) {
		replace(new DestinationHostAvp(host));
	}

	public void setDestinationRealm(String realm) {
		replace(new DestinationRealmAvp(realm));
	}

	public DiameterAnswer createAnswer(long resultCode) {
		return new DiameterAnswer(this, resultCode);
	}

	public DiameterAnswer createAnswer(int resultCode) {
		return new DiameterAnswer(this, resultCode);
	}

	/**
	 * Routes the request to a peer and sends it. The listener gets the answer, or null when none
	 * comes within the message timeout.
	 */
	public void send(DiameterAnswerListener listener) throws NoRouteException, AvpDataException, IOException {
		if (stack == null) {
			throw new PeerStateException("Request not created by a stack");
		}
		stack.sendRequest(this, listener);
	}
}
