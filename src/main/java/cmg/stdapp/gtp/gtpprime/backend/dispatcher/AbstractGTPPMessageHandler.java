package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.requests.AbstractGTPSignallingMessage;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for GTP' message handlers. Subclasses override the construct and doHandle hooks; by default
 * the construct methods throw UnsupportedOperationException, and the handle hooks do nothing or
 * return an empty array.
 */
public abstract class AbstractGTPPMessageHandler {
	protected Logger myLogger;
	protected Logger communicationLogger;
	protected GTPPGateway gateway;
	protected String name;
	
	public AbstractGTPPMessageHandler(Logger messageProcessingLogger, String name) {
		this.myLogger = messageProcessingLogger;
		this.name = name;
	}
	
	public AbstractGTPPMessageHandler(Logger messageProcessingLogger, Logger communicationLogger,
			String name) {
		this.communicationLogger = communicationLogger;
		this.myLogger = messageProcessingLogger ;
		this.name = name;
	}

	public void setGTPPGateway(GTPPGateway gateway) {
		this.gateway = gateway ;
	}
	
	public abstract boolean canHandleRequest();
	public abstract boolean canHandleResponse();
	
	/**
	 * Builds the request once, from raw bytes if present or else from the data map, then checks
	 * its version. Any exception goes to handleException. The response is always stored on
	 * requestMessage, even when it is null or empty.
	 */
	public GTPRequestMessage handleRequest(GTPRequestMessage requestMessage) {
		myLogger.log(Level.FINER, this.name + ": request message being processed.");
		// The response that needs to be sent back as result of processing this request.
		byte[] response = null ;
		
		try {
			GTPMessage gtpRequest = requestMessage.getRequest();
			// If the message header of request has not been instantiated, then we first need to instantiate it
			if(requestMessage.getRequest() == null) {
				if(requestMessage.getRequestData() != null) {
					gtpRequest = constructRequest(requestMessage.getRequestData());
				}
				else
				{
					gtpRequest = constructRequest(requestMessage.getDataMap());
				}
				requestMessage.setRequest(gtpRequest);	
			}
			// isVersionSupported narrows this int to a byte, so only its low 8 bits reach the
			// gateway check.
			int version=gtpRequest.getHeaderPacket().getIncomingHeaderAttributeByName("GTPHeaderFirstByte").getIntValue();
			if(isVersionSupported(version)){
			response =doHandleRequest(requestMessage);
			}
			else 
			{
				myLogger.log(Level.FINER, "Response: " + "Version Not Supported" +
						". Reason: Request Version higher than supported version.");
				response = createVersionNotSupportedResponse(gateway.getHighestSupportedVersion(),requestMessage.getRequestData()) ;
			}
		} catch(Exception e) {
			if(!(e instanceof GTPValidationException)) {
				myLogger.log(Level.SEVERE, this.name + ": Exception occured while processing request", e);
			}
			response = handleException(requestMessage, e);
		}
		
		// set the response on the requestMessage object here so that it can contain the response
		// even if we return null
		requestMessage.setResponseData(response);
		return requestMessage;
	}
	
	/**
	 * Only a GTPValidationException can yield a non-empty reply. "Discard Message" and any other
	 * exception type give an empty array. Other validation errors are left to
	 * handleRequestException.
	 */
	protected byte[] handleException(GTPRequestMessage requestMessage, Exception e) {
		if(e instanceof GTPValidationException) {
			// If the exception is of type GTPValidationException, then it means that an 
			// error occured while validating/parsing the request header
			
			GTPValidationException gve = (GTPValidationException)e;
			if(gve.getErrorAttribute().equals("Discard Message")) {
				// Discard the message
				return new byte[0] ;
			}
			else if(gve.getErrorAttribute().equals("Version Not Supported")){
				myLogger.log(Level.FINER, "Response: " + gve.getErrorAttribute() +
						". Reason: Request Version Unknown.");
				return createVersionNotSupportedResponse(gateway.getHighestSupportedVersion(),requestMessage.getRequestData());
			}
			
			byte[] response = handleRequestException(e, requestMessage);
			return response;
		}		
		
		return new byte[0];
	}
	
	private boolean isVersionSupported(int version){
		return gateway.isVersionSupported((byte)version);
	}
		
	/**
	 * The error packet is changed in place: its first byte is overwritten with the highest version
	 * this gateway supports.
	 */
	protected byte[] createVersionNotSupportedResponse(byte highestSupportedVersion, byte[] rawData) {
		byte[] response = AbstractGTPSignallingMessage.getSignallingVersionError(rawData);
		response[0]=highestSupportedVersion;
		return response;
	}
	
	/**
	 * The response is parsed only if not already set. Only GTPValidationException is caught here;
	 * any other exception reaches the caller.
	 */
	public void handleResponse(GTPRequestMessage requestMessage) {
		myLogger.log(Level.FINER, this.name + ": response message Being processed.");
		try {
			if(requestMessage.getResponse() == null) {
				requestMessage.setResponse(constructResponse(requestMessage.getResponseData()));
			}
			
			doHandleResponse(requestMessage);
		} catch(GTPValidationException e) {
			myLogger.log(Level.SEVERE, this.name + ": Exception occured while parsing/validating response", e);
			handleResponseException(e, requestMessage);
		}
	}
	
	/**
	 * Default hooks: no reply bytes and no response handling, so a subclass that overrides none of
	 * them answers nothing.
	 */
	protected byte[] doHandleRequest(GTPRequestMessage gtpRequestMessage) {
		return new byte [0];
	}
	
	protected byte[] handleRequestException(Exception e, GTPRequestMessage requestMessage) {
		return new byte[0] ;
	}
	
	protected void handleResponseException(Exception e, GTPRequestMessage gtpRequestMessage) {}
	protected void doHandleResponse(GTPRequestMessage gtpResponseMessage) {}
	
	protected GTPMessage constructRequest(byte[] rawData) throws GTPValidationException {
		// By default we assume that the underlying implementation does not support handling
		// requests as <b>byte arrays.</b>
		// In other words, the underlying implementation only supports handling requests as
		// <b>Map.</b>
		throw new UnsupportedOperationException();
	}
	
	public GTPMessage constructRequest(Map<String, Object> requestMap) throws GTPValidationException {
		// by default we assume that the underlying implementation does not support handling
		// requests parsed into <b>Map</b> objects.
		// In other words, the underlying implementation only supports handling requests as
		// <b>byte arrays</b>
		throw new UnsupportedOperationException();
	}
	
	public GTPMessage constructResponse(byte[] rawData) throws GTPValidationException {
		// by default we assume that the underlying implementation does not support handling
		// responses 
		throw new UnsupportedOperationException();
	}
}
