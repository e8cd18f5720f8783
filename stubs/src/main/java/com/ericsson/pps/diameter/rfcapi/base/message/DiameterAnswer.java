/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;

/** An answer: goes back on the connection that its request came in on. */
public class DiameterAnswer extends DiameterMessage {
	private static final long serialVersionUID = 1L;
	private transient Avp requestSessionId;

	DiameterAnswer(int commandCode) {
		super(commandCode);
	}

	/**
	 * The answer to the request: its header with the R bit cleared and the Result-Code (none when
	 * resultCode is negative). Protocol errors (3xxx) set the E bit. The Session-Id of the request,
	 * Origin-Host and Origin-Realm are added when it is sent, unless it has them by then.
	 */
	public DiameterAnswer(DiameterRequest request, long resultCode) {
		super(request.getCommandCode());
		setApplicationId(request.getApplicationId());
		setHopId(request.getHopId());
		setEndId(request.getEndId());
		setProxiableBit(request.isProxiable());
		bind(request.stack, request.peer);
		requestSessionId = request.getAvp(263);
		if (resultCode >= 0) {
			add(new ResultCodeAvp(resultCode));
			setErrorBit(resultCode >= 3000 && resultCode < 4000);
		}
	}

	public DiameterAnswer(DiameterRequest request, int resultCode) {
		this(request, (long) resultCode);
	}

	/** Adds a Failed-AVP holding a copy of the given AVP. */
	public void addFailedAvp(Avp avp) {
		Avp failed = new Avp(279);
		failed.setData(new Avp(avp));
		add(failed);
	}

	public int getResultCode() throws AvpDataException {
		Avp avp = getResultCodeAvp();
		if (avp == null) {
			throw new AvpDataException("No Result-Code AVP");
		}
		return avp.getAsInt();
	}

	/** Sends the answer back to the peer that sent the request. */
	public void send() {
		if (stack == null) {
			return;
		}
		if (requestSessionId != null && getAvp(263) == null) {
			add(0, requestSessionId);
		}
		if (getAvp(264) == null) {
			add(new OriginHostAvp(stack.getDiameterConfig().getOwnFQDN()));
		}
		if (getAvp(296) == null) {
			add(new OriginRealmAvp(stack.getDiameterConfig().getOwnRealm()));
		}
		stack.sendAnswer(this);
	}
}
