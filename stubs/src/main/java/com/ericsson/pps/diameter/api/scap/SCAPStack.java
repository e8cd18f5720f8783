/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;

/** The SCAP server side: ACRs that come in (application 19302, or 0) go to the listener; its ACA is sent back. */
public class SCAPStack {
	private static final long[] APPLICATIONS = { SCAPAcr.APPLICATION_ID, 0 };
	private final ApplicationRequestListener handler;

	/** Handles the ACRs that come in. */
	public interface SCAPMessageListener {
		/** Returns the ACA, or null when it is sent later. */
		SCAPAca receiveRequest(SCAPAcr acr);
	}

	public SCAPStack(final SCAPMessageListener listener) throws ApplicationAlreadyInUseException {
		handler = request -> {
			SCAPAca aca = listener.receiveRequest(new SCAPAcr(new DiameterMessage(request)));
			return aca == null ? null : (DiameterAnswer) aca.getDiameterMessage().getMessage();
		};
		DiameterConfig.getStack().getDiameterConfig().addApplication(new ApplicationId(SCAPCommand.VENDOR, SCAPAcr.APPLICATION_ID, 0));
		for (long id : APPLICATIONS) {
			try {
				DiameterConfig.getStack().getDiameterConfig().addRequestListener(handler, new RoutingInfoHolder(id));
			} catch (com.ericsson.pps.diameter.rfcapi.base.ApplicationAlreadyInUseException e) {
				shutDown();
				throw new ApplicationAlreadyInUseException(e.getMessage());
			}
		}
	}

	/** Makes the stack announce the SCAP application, for sending ACRs. */
	public static void useAsClient() {
		DiameterConfig.getStack().getDiameterConfig().addApplication(new ApplicationId(SCAPCommand.VENDOR, SCAPAcr.APPLICATION_ID, 0));
	}

	/** Stops handing ACRs to the listener. */
	public void shutDown() {
		for (long id : APPLICATIONS) {
			DiameterConfig.getStack().getDiameterConfig().removeRequestListener(handler, new RoutingInfoHolder(id));
		}
	}
}
