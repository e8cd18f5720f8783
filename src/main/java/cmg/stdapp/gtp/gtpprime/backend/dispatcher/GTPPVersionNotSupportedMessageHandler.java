/*
 * Handles only responses for GTP' Version Not Supported messages, registered with
 * AbstractGTPPMessageHandler under a fixed handler name. canHandleRequest returns false, so only
 * response parsing applies. A parse failure is logged as a warning, and a parsed response triggers
 * no further action.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.protocols.gtpp.responses.GTPPVersionNotSupportedResponse;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPPVersionNotSupportedMessageHandler extends AbstractGTPPMessageHandler {



	private static final String HANDLER_NAME = "Version Not Supported Message";

	public GTPPVersionNotSupportedMessageHandler(Logger myLogger) {
		super(myLogger, HANDLER_NAME);
	}

	@Override
	public boolean canHandleRequest() {
		return false;
	}

	@Override
	public boolean canHandleResponse() {
		return true;
	}



	@Override
	public GTPMessage constructResponse(byte[] rawData)
			throws GTPValidationException {
		
		GTPMessage response = new GTPPVersionNotSupportedResponse(myLogger);
		// getInstance is called on the new response with the raw bytes, and its return value is
		// ignored; any GTPValidationException it throws reaches the caller.
		response.getInstance(rawData);
		return response;
	}

	@Override
	protected void handleResponseException(Exception e,
			GTPRequestMessage requestMessage) {
		myLogger.log(Level.WARNING,
				"Unable to parse Version not supported response.", e);
	}

	@Override
	protected void doHandleResponse(GTPRequestMessage gtpResponseMessage) {

	}

}
