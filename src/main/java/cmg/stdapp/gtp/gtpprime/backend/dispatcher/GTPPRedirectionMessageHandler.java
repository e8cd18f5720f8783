/*
 * Handles GTP' redirection requests from charging gateway nodes and answers each with a short
 * response that carries a single cause byte. constructRequest parses the raw bytes.
 * doHandleRequest first takes the sender out of order through the CGF manager. It then reads the
 * recommended and alternative address IEs and gives priority to a usable active node through
 * processOptionalIE. Failures become GTPValidationExceptions that handleRequestException maps to a
 * cause. The cause field carries the chosen value from whichever step picks it to createResponse,
 * which writes it as the final byte.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.gtpie.GTPPAddressOfRecommendedNodeIE;
import cmg.protocols.gtpp.gtpie.GTPPAlternativeAddressOfRecommendedNodeIE;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.protocols.gtpp.requests.GTPPRedirectionRequest;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGF;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFNotFoundException;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPPRedirectionMessageHandler extends AbstractGTPPMessageHandler {
	private static final String MESSAGE_HANDLER = "Redirection Message";
	/**
	 * Every path that reaches createResponse assigns this first; it is never reset between
	 * requests.
	 */
	private byte cause;

	public GTPPRedirectionMessageHandler(Logger myLogger) {
		super(myLogger, MESSAGE_HANDLER);

	}

	/**
	 * Only requests are accepted; canHandleResponse returns false.
	 */
	@Override
	public boolean canHandleRequest() {
		return true;
	}

	@Override
	public boolean canHandleResponse() {
		return false;
	}

	@Override
	public GTPMessage constructRequest(byte[] rawData) throws GTPValidationException {
		GTPPRedirectionRequest request = new GTPPRedirectionRequest(myLogger);
		// Parsing fills the request from the raw bytes and may throw GTPValidationException to the
		// caller.
		request.getInstance(rawData);
		return request;
	}

	@Override
	protected byte[] handleRequestException(Exception e, GTPRequestMessage requestMessage) {

		byte[] rawData = requestMessage.getRequestData();
		// Every caller in this class passes a GTPValidationException, and the cast relies on that.
		GTPValidationException gve = (GTPValidationException) e;
		String senderNodeAddress = requestMessage.getPacketAddress().getHostAddress();

		// Only the last four branches set this, so for the first three errors the sender's status
		// is left alone and only the cause is reported.
		boolean shouldProcess = false;

		// An attribute matching none of the strings, "Service Not Supported" included, falls to
		// the final else and yields -56.
		if (gve.getErrorAttribute().equals( "Mandatory IE Incorrect")) {
			cause = -55;
		} else if (gve.getErrorAttribute().equals( "Invalid Message Length")) {
			cause = -63;
		} else if (gve.getErrorAttribute().equals("Mandatory IE Missing")) {
			cause = -54;
		} else if (gve.getErrorAttribute().equals( "Optional IE Incorrect")) {
			cause = -53;
			shouldProcess = true;
		} else if ( gve.getErrorAttribute().equals( "Invalid Message Format" ) ) {
			cause = -63;
			shouldProcess = true;
		} else if ( gve.getErrorAttribute().equals( " Data Format Version Not Supported" ) ) {
			cause = -58;
			shouldProcess = true;
		} else {
			cause = -56;
			shouldProcess = true;
		}

		// Marking it as out of order
		try{
			// Only an ACTIVE sender is marked out of order. If the CGF manager throws
			// CGFNotFoundException, an empty array is returned instead of a response.
			if ( shouldProcess && gateway.getCGFManager().getCGFStatus( senderNodeAddress ).equals( CGFStatus.ACTIVE ) ){
				// With status handling disabled, the sender is not marked and the cause is
				// overridden to -56.
				if ( !gateway.isCGFStatusHandlingEnabled()){
					myLogger.log( Level.SEVERE, "Node Alive and Echo are both disabled. Redirection is not supported in this case.");
					cause = -56;
				}else if ( gateway.getCGFManager().getAllCGF().size() == 1 && gateway.getCGFManager().getAllCGF().containsKey( senderNodeAddress) &&
						gve.getErrorAttribute().equals( "Service Not Supported" ) ){
					myLogger.log( Level.SEVERE, "There is only 1 CGF in the configured list. Redirecion not supported.");
					cause    = -56;
				}
				else{
					try{
						// setNodeOutOfOrder throws GTPValidationException only when status
						// handling is disabled, which the first branch already rules out.
						setNodeOutOfOrder( senderNodeAddress );
					}catch( GTPValidationException e1 ){
						myLogger.log( Level.SEVERE, "Node Alive and Echo are both disabled. Redirection is not supported in this case.");
					}
				}
			}
		}catch( CGFNotFoundException e1 ){
			return new byte[]{};
		}


		return createResponse(rawData);
	}

	/**
	 * Calls handleRedirection for the sender and, if node alive is supported, also stops echo
	 * polling. When status handling is disabled it throws a "Service Not Supported" error, which
	 * doHandleRequest routes to handleRequestException.
	 */
	private void setNodeOutOfOrder( String senderNodeAddress ) throws CGFNotFoundException, GTPValidationException {
		if ( gateway.isCGFStatusHandlingEnabled() ){
			gateway.getCGFManager().handleRedirection(senderNodeAddress);
			if (gateway.isNodeAliveSupported())
				gateway.getCGFManager().stopEchoPolling( senderNodeAddress );
		}
		else{
			throw new GTPValidationException ("Node Alive and Echo are both disabled. Redirection is not supported in this case.",
					"Service Not Supported");
		}
	}

	@Override
	protected byte[] doHandleRequest(GTPRequestMessage gtpRequestMessage) {

		// This stays null only if getAllCGF throws, and in that case the method returns before
		// using it.
		Map<String, CGF> allCGFs = null;
		String recommendedNodeAddress = null;
		String alternativeNodeAddress = null;
		String senderNodeAddress = gtpRequestMessage.getPacketAddress().getHostAddress();
		GTPMessage gtpRequest = gtpRequestMessage.getRequest();

		try {
			allCGFs = gateway.getCGFManager().getAllCGF();
			// The sender is marked before the recommended IE is examined, so it leaves rotation
			// even when the recommended address proves unusable.
			setNodeOutOfOrder( senderNodeAddress );
		} catch (CGFNotFoundException e1) {
			myLogger.log( Level.FINER,"Redirection Request received from unregistered CGF : "+senderNodeAddress+". Request discarded." );
			return new byte[]{};
		} catch (GTPValidationException e){
			return handleRequestException( e , gtpRequestMessage );
		}

		// Both IEs share type 254, and the boolean in GTPPIEKey selects which of the two is
		// returned.
		GTPPAddressOfRecommendedNodeIE recommendedNodeIE = (GTPPAddressOfRecommendedNodeIE)gtpRequest.getProtocolPacket().getIncomingInformationElementByType( new GTPPIEKey( (short) 254, false) );
		GTPPAlternativeAddressOfRecommendedNodeIE alternativeNodeIE = (GTPPAlternativeAddressOfRecommendedNodeIE) gtpRequest.getProtocolPacket().getIncomingInformationElementByType( new GTPPIEKey((short) 254 , true) );
		// The recommended address is tried first. An unknown CGF there falls back to the
		// alternative address if that one is populated. Unparsable address bytes become "Invalid
		// Message Format" (cause -63), and an unknown CGF becomes "Optional IE Incorrect" (cause
		// -53).
		if (recommendedNodeIE.isValuePopulated()) {

			try{
				recommendedNodeAddress = retrieveNodeAddress(recommendedNodeIE);
				processOptionalIE( recommendedNodeAddress, senderNodeAddress );

				return createResponse(gtpRequest.getHeaderBytes());
			} catch (CGFNotFoundException e) {
				if (alternativeNodeIE.isValuePopulated()) {
					try{
						alternativeNodeAddress = retrieveAlternateNodeAddress(alternativeNodeIE);
						processOptionalIE( alternativeNodeAddress, senderNodeAddress );

						return createResponse(gtpRequest.getHeaderBytes());
					}catch( UnknownHostException e1 ){
						GTPValidationException gve = unknownHostAction( alternativeNodeAddress , recommendedNodeIE );
						return handleRequestException(gve, gtpRequestMessage);
					}catch( CGFNotFoundException e1 ){
						GTPValidationException	gve = cgfNotFoundAction( alternativeNodeAddress , e );
						return handleRequestException(gve, gtpRequestMessage);
					}

				}
				// Reached when no alternative address is populated; the error names the
				// recommended address.
				GTPValidationException	gve = cgfNotFoundAction( recommendedNodeAddress, e );
				return handleRequestException(gve, gtpRequestMessage);

			} catch (UnknownHostException e) {
				GTPValidationException gve = unknownHostAction( recommendedNodeAddress, recommendedNodeIE );
				return handleRequestException(gve, gtpRequestMessage);
			}
		} else {
			// With no recommended address, a sender that is the sole configured CGF gets "Service
			// Not Supported", which maps to -56; any other sender gets -128.
			if (allCGFs.size() == 1 && allCGFs.containsKey( senderNodeAddress ) ) {
				return handleRequestException( new GTPValidationException("There is only 1 CGF in the configured list. Redirecion not supported.",
						"Service Not Supported" ), gtpRequestMessage);
			}else {
				cause = -128;
			}
		}

		return createResponse(gtpRequest.getHeaderBytes());
	}

	/**
	 * The "Invalid Message Format" attribute makes handleRequestException answer -63 and still
	 * check the sender's status.
	 */
	private GTPValidationException unknownHostAction( String recommendedNodeAddress , GTPPAddressOfRecommendedNodeIE recommendedNodeIE ) {
		myLogger.log( Level.WARNING, "Unable to parse node address from received redirection request. Received node address was: "+
				Arrays.toString(recommendedNodeIE.getAttributeByAttributeName( "GTPPRedirectAddressOfRecommendedNodeValue" ).getBytes())+
				" Ignoring this value." );
		GTPValidationException gve = new GTPValidationException("The address recommended by Redirection Request"+recommendedNodeAddress+" is unknown. Ignoring this value.");
		gve.setErrorAttribute( "Invalid Message Format" );

		return gve;
	}

	/**
	 * The "Optional IE Incorrect" attribute makes handleRequestException answer -53 and still
	 * check the sender's status.
	 */
	private GTPValidationException cgfNotFoundAction(String recommendedNodeAddress, CGFNotFoundException e) {

		myLogger.log( Level.WARNING, "The address recommended by Redirection Request"+recommendedNodeAddress+" is unknown. Ignoring this value.", e );
		GTPValidationException gve = new GTPValidationException("The address recommended by Redirection Request"+recommendedNodeAddress+" is unknown. Ignoring this value.");
		gve.setErrorAttribute( "Optional IE Incorrect");

		return gve;
	}

	private void processOptionalIE( String recommendedNodeAddress, String senderNodeAddress ) throws CGFNotFoundException {
		// An address unknown to the manager throws CGFNotFoundException to the fallback chain in
		// doHandleRequest. A known but non-ACTIVE node gives -56, and priority is assigned only
		// for an ACTIVE node.
		if (gateway.getCGFManager().getCGFStatus(recommendedNodeAddress).equals(CGFStatus.ACTIVE)) {
			cause = -128;

			if ( gateway.isCGFStatusHandlingEnabled() )
				gateway.getCGFManager().assignPriority( senderNodeAddress, recommendedNodeAddress);

		}else {
			cause = -56;
		}
	}

	private String retrieveNodeAddress(GTPPAddressOfRecommendedNodeIE recommendedNodeIE ) throws UnknownHostException{

		final String recommendedNodeAddressIEName = "GTPPRedirectAddressOfRecommendedNodeValue";

		GTPAttribute nodeAddressValue = recommendedNodeIE.getAttributeByAttributeName( recommendedNodeAddressIEName);
		InetAddress address = InetAddress.getByAddress(nodeAddressValue.getBytes());
			return address.getHostAddress();
	}

	private String retrieveAlternateNodeAddress(GTPPAlternativeAddressOfRecommendedNodeIE alternateNodeIE) throws UnknownHostException {

		final String alternateNodeAddressIEName = "GTPPAlternativeAddressOfRecommendedNodeValue";
		GTPAttribute nodeAddressValue = alternateNodeIE.getAttributeByAttributeName( alternateNodeAddressIEName);
		// Same conversion as retrieveNodeAddress, applied to the alternative-address attribute.
		InetAddress address = InetAddress.getByAddress(nodeAddressValue.getBytes());
			return address.getHostAddress();

	}

	// Response is the 6-byte header followed by the cause IE (type 1, value = cause)
	private byte[] createResponse( byte[] rawData ) {

		byte[] responseHeader = createResponseHeader(rawData);

		// For example, with cause -128 the eight bytes are the six header bytes, then 0x01, then
		// 0x80.
		byte[] response = new byte[8];
		GTPUtil.moveBytestoArray( responseHeader, response, 0, 0, 6);
		response[6] = (byte) 1;
		response[7] = cause;

		return response;
	}

	@Override
	protected byte[] createVersionNotSupportedResponse(byte highestSupportedVersion, byte[] rawData) {
		byte[] header = null;

		// The int comparisons widen the signed byte. A first byte outside the three listed values
		// gets a full 8-byte response with cause -58. This branch writes the version into the
		// caller's array in place.
		if (rawData[0] != (Integer.parseInt("15")) && rawData[0] != (Integer.parseInt("46"))
				&& rawData[0] != (Integer.parseInt("78"))) {
			rawData[0] = highestSupportedVersion;
			cause = -58;

			return createResponse( rawData );
		} else {
			// For the listed first-byte values, only a 6-byte header is returned: the version goes
			// into byte 0, byte 1 becomes 3, and both length bytes are 0, so no IE follows.
			header = new byte[6];
			GTPUtil.moveBytestoArray( rawData, header, 0, 0, 6);
			header[0] = highestSupportedVersion;
			header[1] = (byte) 3;
			header[2] = (byte) 0;
			header[3] = (byte) 0;
		}

		return header;
	}

	private byte[] createResponseHeader( byte[] rawData ){
		byte[] header = new byte[6];

		GTPUtil.moveBytestoArray(rawData, header, 0, 0, 6);
		// Byte 1 becomes 7, and bytes 2–3 hold the two-byte encoding of 2, matching the two
		// cause-IE bytes that createResponse appends. Bytes 4–5 are kept from the request.
		header[1] = (byte) 7;
		GTPUtil.moveBytestoArray(GTPUtil.convertIntToByteArray( 2 , 2 ), header, 0, 2, 2 );

		return header;
	}
}
