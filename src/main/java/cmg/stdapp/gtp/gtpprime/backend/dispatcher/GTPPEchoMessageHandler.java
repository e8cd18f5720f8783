/*
 * Builds GTP' echo requests from a field map and parses echo responses from raw bytes; everything
 * else uses the base handler defaults, so a request yields an empty response and a response
 * triggers no further action.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.requests.EchoRequest;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.protocols.gtpp.responses.EchoResponse;

import java.util.Map;
import java.util.logging.Logger;

public class GTPPEchoMessageHandler extends AbstractGTPPMessageHandler {
	private static final String HANDLER_NAME = "Echo Message";
	
	public GTPPEchoMessageHandler(Logger myLogger) {
		super(myLogger, HANDLER_NAME);
	}
	
	public boolean canHandleRequest() {
		return true;
	}
	
	public boolean canHandleResponse() {
		return true;
	}
	
	public GTPMessage constructRequest(Map<String, Object> requestMap) throws GTPValidationException {
		GTPMessage echoRequest = new EchoRequest(myLogger) ;
		echoRequest.getInstance(requestMap);
		return echoRequest ;
	}
	
	/**
	 * A parse failure throws GTPValidationException, which handleResponse logs and passes to the
	 * base no-op handleResponseException.
	 */
	public GTPMessage constructResponse(byte[] rawData) throws GTPValidationException {
		EchoResponse echoResponse = new EchoResponse(myLogger) ;
		echoResponse.getInstance(rawData) ;
		return echoResponse ;
	}
}
