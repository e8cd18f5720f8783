/*
 * Handles Node Alive requests from CGFs by marking the sending CGF active and answering with a
 * short, header-only reply. When the gateway has Node Alive disabled, it answers Version Not
 * Supported instead, and responses are never handled. The CGF is looked up first by the packet's
 * source address and, failing that, by the address in the request's Node Address information
 * element; if neither is known, the reply is empty. A request that fails to parse still gets a
 * reply, built from the raw request bytes.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.gtpie.GTPNodeAddressIE;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.protocols.gtpp.requests.GTPNodeAliveRequest;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFNotFoundException;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatus;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatusChangeReason;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Message Handler for Node Alive requests.
 */
public class GTPPNodeAliveMessageHandler extends AbstractGTPPMessageHandler {
	private static final String HANDLER_NAME = "Node Alive Message";

	/**
	 * Constructor.
	 * @param myLogger Logger instance.
	 */
	public GTPPNodeAliveMessageHandler(Logger myLogger) {
		super(myLogger, HANDLER_NAME);
	}

	@Override
	public boolean canHandleRequest() {
		return true;
	}

	@Override
	public boolean canHandleResponse() {
		return false;
	}
	
	@Override
	public GTPMessage constructRequest(byte[] rawData)
			throws GTPValidationException {
		// GTPValidationException thrown by getInstance propagates to the caller.
		GTPNodeAliveRequest request = new GTPNodeAliveRequest(myLogger);
		request.getInstance(rawData);
		return request;
	}
	
	@Override
	public GTPRequestMessage handleRequest(GTPRequestMessage requestMessage) {
		// With Node Alive disabled, no CGF status changes and the reply advertises the gateway's
		// highest supported version.
		if(gateway.isNodeAliveSupported()) {
			return super.handleRequest(requestMessage);
		}
		else {
			myLogger.log(Level.FINER, "Reponse: Version Not Supported. Reason: Node Alive Disabled.");
			byte[] response = createVersionNotSupportedResponse(gateway.getHighestSupportedVersion(), requestMessage.getRequestData());
			requestMessage.setResponseData(response);
			return requestMessage;
		}
	}
	
	@Override
	protected byte[] doHandleRequest(GTPRequestMessage requestMessage) {
		try {
			// The reply is built from the parsed request's header bytes, so this path relies on
			// the request having been parsed.
			gateway.getCGFManager().setCGFStatus(requestMessage.getPacketAddress().getHostAddress(), CGFStatus.ACTIVE, CGFStatusChangeReason.NODE_ALIVE);
			return createResponse(requestMessage.getRequest().getHeaderBytes());
		} catch (CGFNotFoundException notFoundException) {
			// The source IP is not a known CGF; fall back to the node address carried in the request's Node Address IE.
			GTPPIEKey nodeAddressKey = new GTPPIEKey(251, false);
			// The cast assumes the element found under this key is a GTPNodeAddressIE.
			GTPNodeAddressIE nodeAddressIE = (GTPNodeAddressIE) requestMessage.getRequest().getProtocolPacket().getIncomingInformationElementByType(nodeAddressKey);
			
			String nodeAddress = null;
			try {
				nodeAddress = retrieveNodeAddress(nodeAddressIE);
				gateway.getCGFManager().setCGFStatus(nodeAddress, CGFStatus.ACTIVE, CGFStatusChangeReason.NODE_ALIVE);
				return createResponse(requestMessage.getRequest().getHeaderBytes());
			} catch (CGFNotFoundException e) {
				myLogger.log(Level.WARNING, "Node Alive request received from unknown CGF. Node Address: " + nodeAddress, e);
			} catch (UnknownHostException e) {
				myLogger.log(Level.SEVERE, "Unable to parse node address from received node alive request. Received node address was: " + Arrays.toString(nodeAddressIE.getAttributeByAttributeName("GTPNodeAddress").getBytes()));
			}
			// An unknown CGF and an unparseable address both end here with an empty reply after
			// logging.
			return new byte[0];
		}
	}

	/**
	 * Retrieve node address from node address IE.
	 * @param nodeAddressIE - node address IE present in received node alive request.
	 * @return node address as string.
	 * @throws UnknownHostException if the address bytes are not a valid IP address.
	 */
	private String retrieveNodeAddress(GTPNodeAddressIE nodeAddressIE) throws UnknownHostException {
		GTPAttribute nodeAddressValue = nodeAddressIE.getAttributeByAttributeName("GTPNodeAddress");
		// getByAddress accepts 4 or 16 bytes and throws UnknownHostException for any other length;
		// the textual host address it yields is what setCGFStatus is given as the CGF address.
		InetAddress address = InetAddress.getByAddress(nodeAddressValue.getBytes());
		return address.getHostAddress();
	}

	@Override
	protected byte[] handleRequestException(Exception e,
			GTPRequestMessage requestMessage) {
		myLogger.log(Level.SEVERE, "Error ocurred while parsing Node Alive request. ", e);
		// Uses the raw request data because the parse failed, so no parsed header is relied on.
		return createResponse(requestMessage.getRequestData());
	}

	private byte[] createResponse(byte[] rawData) {
		// Copies the first six header bytes, writes 5 into byte 1 (the message-type position) and
		// clears bytes 2 and 3; bytes 0, 4 and 5 are carried over unchanged from the input.
		byte[] commonHeader = new byte[6];
		GTPUtil.moveBytestoArray(rawData, commonHeader, 0, 0, 6);
		commonHeader[1] = 5;
		commonHeader[2] = 0;
		commonHeader[3] = 0;
		return commonHeader;
	}
}
