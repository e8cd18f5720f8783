/*
 * Turns a raw data-transfer message into a 6-byte header, an 11-byte data packet and a payload
 * handled by the GTPPayLoadHandler, then checks that three length fields match the real sizes. A
 * message can also be built from a MapEvent, in which case the length fields are patched to fit
 * the payload. encode builds the reply from the parsed state, and decodeReceiverResponse parses a
 * peer's reply back into a flat map. The header, request and payload fields are shared by all
 * these paths, so a prepareInstance call must come before any method that reads them.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPPayLoadHandler;
import cmg.protocols.gtp.GTPPayLoadValidationException;
import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.protocols.gtp.gtpattributes.GTPElement;
import cmg.protocols.gtp.packets.GTPDataPacket;
import cmg.protocols.gtp.packets.GTPHeaderPacket;
import cmg.protocols.gtp.packets.GTPPacketBase;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPDataTransferRequest extends AbstractGTPRequest implements GTPDataRequest {

	/**
	 * Starts as an empty header packet that serves as a prototype; prepareInstance replaces it
	 * with the parsed or map-built instance that getInstance returns.
	 */
	private GTPPacketBase header;

	private GTPPacketBase request;

	/**
	 * Stays null until a prepareInstance overload runs, so getInputPacket, validation, decode and
	 * encode all depend on one of those calls coming first.
	 */
	private GTPPayLoad payload = null;

	private GTPPayLoadHandler handler;

	public GTPDataTransferRequest(GTPPayLoadHandler handler, Logger logger) {
		super("GTPDataTransferRequest", logger);
		header = new GTPHeaderPacket();
		request = new GTPDataPacket();
		this.handler = handler;
	}

	public void prepareInstance(byte[] input) throws GTPValidationException {
		try {
			// The minimum is 6 + 11 = 17 bytes; an input of exactly 17 bytes passes, and the
			// handler then gets an empty payload array.
			if (input == null || input.length < this.getHeaderLength() + this.getDataPacketonlyLength()) {
				throw new GTPValidationException("GTP data request is shorter than the header and data packet length !!",
						"Invalid Message Format");
			}
			byte[] headerarray = new byte[this.getHeaderLength()];
			// src_start moves past each segment, while dest_start stays 0 because each segment is
			// copied to the start of its own new array.
			int src_start = 0;
			int dest_start = 0;
			GTPUtil.moveBytestoArray(input, headerarray, src_start, dest_start, headerarray.length);
			header = header.getInstance(headerarray);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Header Input Parameters");
				printList("Received Header Input Parameters", header.getIncomingRequest());
			}
			src_start += headerarray.length;
			byte[] packetArray = new byte[this.getDataPacketonlyLength()];
			GTPUtil.moveBytestoArray(input, packetArray, src_start, dest_start, packetArray.length);
			request = request.getInstance(packetArray);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Request Input Parameters");
				printList("Received Request Input Parameters", request.getIncomingRequest());

			}
			src_start += packetArray.length;
			// The payload is everything after byte 17; for example, a 30-byte input gives a
			// 13-byte payload.
			byte[] payLoadArray = new byte[input.length - src_start];
			GTPUtil.moveBytestoArray(input, payLoadArray, src_start, dest_start, payLoadArray.length);
			payload = handler.getProtocolPayload(payLoadArray);
			// Runs last because it reads the payload's length, which is only known once the
			// handler has built it.
			this.validateRequest();
		} catch (IllegalTypeFormatException ex) {
			throw new GTPValidationException("Exception received while decoding Parameters" + ex.getMessage());
		} catch (GTPValidationException ex) {
			// Rethrown as is so the length and format errors raised above keep their own message
			// and error attribute instead of being wrapped again.
			throw ex;
		} catch (GTPPayLoadValidationException ex) {
			// Keeps the handler's error type when it supplied one; otherwise the exception carries
			// only the message.
			if (ex.getErrorType() != null) {
				throw new GTPValidationException(ex.getMessage(), ex.getErrorType());
			} else {
				throw new GTPValidationException(ex.getMessage());
			}
		}
	}

	public byte[] getHeaderBytes() {
		return header.getInputData();
	}

	public GTPPacketBase getHeaderPacket() {
		return header;
	}

	public byte[] getPacketProtocolBytes() {
		return request.getInputData();
	}

	public GTPPacketBase getProtocolPacket() {
		return request;
	}

	public GTPPayLoad getPacketPayload() {
		return payload;
	}

	private int getHeaderLength() {
		return 6;
	}

	private int getDataPacketonlyLength() {
		return 11;
	}

	/**
	 * Rebuilds the received bytes in wire order as header, data packet, then payload; the result
	 * has no gaps because the buffer is sized to exactly the three parts.
	 */
	public byte[] getInputPacket() {
		int totalLength = 0;
		byte[] tempHeader = header.getInputData();
		totalLength += tempHeader.length;
		byte[] tempPacket = request.getInputData();
		totalLength += tempPacket.length;
		byte[] tempPayload = payload.getInputPacket();
		totalLength += tempPayload.length;
		ByteBuffer bf = ByteBuffer.allocate(totalLength);
		bf.put(tempHeader);
		bf.put(tempPacket);
		bf.put(tempPayload);
		return bf.array();
	}

	@Override
	protected void validateRequest() throws GTPValidationException {
		try {
			// Header length shall be equal to the packet length after the header till the end of the payload
			int firstLength = header.getIncomingElementbyName("GTPHeaderLength").getIntValue();
			// Next length shall be equal to total packet except the header and Number of records field
			int secondLength = request.getIncomingElementbyName("GTPPacketTransferLength").getIntValue();
			// Next length shall be equal to total packet except the header, number of records and Record type field
			int thirdLength = request.getIncomingElementbyName("GTPPacketTransferRecordSecondLength").getIntValue();
			// Worked example: an 11-byte packet with a 20-byte payload requires a header length of
			// 31, a transfer length of 31 - 5 = 26 and a record length of 26 - 6 = 20, which is
			// the payload size. prepareInstance(MapEvent) writes these same three values.
			int shouldbeFirstlength = request.getInputData().length + payload.getInputPacket().length;
			if (firstLength != shouldbeFirstlength) {
				throw new GTPValidationException("Header Length field and the total packet Length are not equal !!",
						"Invalid Message Format");
			}
			int shouldbeSecondlength = shouldbeFirstlength - 5;
			if (secondLength != shouldbeSecondlength) {
				throw new GTPValidationException("GTP Packet First Length field does not match the length from Number of Records field !!",
						"Invalid Message Format");
			}
			int shouldbeThirdlength = shouldbeSecondlength - 6;
			if (thirdLength != shouldbeThirdlength) {
				throw new GTPValidationException("GTP Packet Second Length field does not match the length from data record Type Field !!",
						"Invalid Message Format");
			}
		}  catch (Exception e) {
			// Because this catch takes every Exception, including the mismatches thrown just
			// above, any failure here reaches the caller as this single generic message with the
			// "Invalid Message Format" attribute.
			GTPValidationException g = new GTPValidationException("Cannot validate the length parameters of GTP data request :"+getName());
			g.setErrorAttribute("Invalid Message Format");
			throw g;
		}
	}

	@Override
	protected void validateResponse() throws GTPValidationException {
		try {
			// Header length shall be equal to the packet length after the header till the end of the payload
			int firstLength = header.getOutgoingElementbyName("GTPHeaderLength").getIntValue();
			// A null payload output counts as length 0, so a reply with no payload must carry only
			// the packet length in its header.
			int payloadLength = 0;
			if(payload.getOutputPacket()!=null) {
				payloadLength = payload.getOutputPacket().length;
			}
			int shouldbeFirstLength = request.getOutput().length + payloadLength;
			if (firstLength != shouldbeFirstLength) {
				throw new GTPValidationException("Incorrect header length field found in the response packet. Scrapping response!!");
			}
			int secondLength = request.getOutgoingElementbyName("GTPPacketTransferResponseLength").getIntValue();
			// The response length field must always hold 2, whatever the payload size.
			int shouldbeSecondLength = 2;
			if (secondLength != shouldbeSecondLength) {
				throw new GTPValidationException("GTP Packet First "
						+ "Length field does not match the length from Number of Records field. Scrapping Response !!");
			}
		} catch (Exception ex) {
			// Every failure, including the two mismatches above, is rewrapped, and the original
			// message is embedded in the new one.
			throw new GTPValidationException("Error found while encoding response due to message validation failure at " + ex.getMessage() + ". Sending message as translated");
		}
	}

	public MapEvent decode() throws GTPValidationException {
		MapEvent event = null;
		try {
			event = handler.decode(payload);
		} catch (GTPPayLoadValidationException ex) {
			throw new GTPValidationException(ex.getMessage(), ex.getErrorType());
		}
		return event;
	}

	/**
	 * The order matters. The payload is encoded first so its length is known, then the 7-byte
	 * packet is built, then the header length is filled in, and only after both outputs are set
	 * can validateResponse read them.
	 */
	public byte[] encode(MapEvent m) throws GTPValidationException {
		try {
			byte[] payloadResponse = null;
			payloadResponse = handler.encode(payload, m);
			byte[] responseGTPHeader = this.generateGTPResponseHeader();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Response Header Output Parameters");
				printList("Received Response Header Output Parameters", header.getOutgoingRequest());
			}
			// Both values arrive as decimal strings; a string that is not numeric makes
			// Integer.parseInt throw an unchecked NumberFormatException, which none of the catches
			// below handle.
			String causeValue = (String) m.getParameter("GTP_CAUSE");
			String requestRespondedIE = (String) m.getParameter("GTP_ACK");
			int length = 0;
			int responseHeaderLength = 0;
			if (payloadResponse != null) {
				responseHeaderLength += payloadResponse.length;
				length = payloadResponse.length;
			}
			byte[] packetData = this.generateGTPDataPacket(causeValue, requestRespondedIE, length);
			byte[] gtpResponsepacket = request.getOutputData(packetData);
			request.setOutput(gtpResponsepacket);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Response GTPDataTransfer Output Parameters");
				printList("Received Response GTPDataTransfer Output Parameters", request.getOutgoingRequest());
			}
			responseHeaderLength += gtpResponsepacket.length;
			// Stores the length big-endian in header bytes 2 and 3; for example, a 7-byte packet
			// plus a 300-byte payload gives 307, written as 1 and 51.
			responseGTPHeader[2] = (byte) (responseHeaderLength / 256);
			responseGTPHeader[3] = (byte) (responseHeaderLength % 256);
			responseGTPHeader = header.getOutputData(responseGTPHeader);
			header.setOutput(responseGTPHeader);
			this.validateResponse();
			byte[] response = new byte[length + responseGTPHeader.length + gtpResponsepacket.length];
			int destination_loc = 0;
			GTPUtil.moveBytestoArray(responseGTPHeader, response, 0, destination_loc, responseGTPHeader.length);
			destination_loc += responseGTPHeader.length;
			GTPUtil.moveBytestoArray(gtpResponsepacket, response, 0, destination_loc, gtpResponsepacket.length);
			destination_loc += gtpResponsepacket.length;
			// When the handler returned no payload, length is 0, so nothing follows the packet in
			// the reply.
			GTPUtil.moveBytestoArray(payloadResponse, response, 0, destination_loc, length);
			return response;
		} catch (IllegalTypeFormatException ex) {
			throw new GTPValidationException("Exception received while Encoding Response Parameters" + ex.getMessage());
		} catch (GTPValidationException ex) {
			throw ex;
		} catch (GTPPayLoadValidationException e) {
			throw new GTPValidationException("Encountered error while encoding response :"+ e.getMessage());
		}
	}

	/**
	 * Copies the six received header bytes and changes only byte 1 to a fixed value; bytes 2 and 3
	 * are overwritten afterwards by encode.
	 */
	private byte[] generateGTPResponseHeader() {
		byte[] headeroutput = new byte[6];
		byte[] input = header.getInputData();
		for (int i = 0; i < 6; i++) {
			headeroutput[i] = input[i];
		}
		headeroutput[1] = (byte) -15;
		return headeroutput;
	}

	private byte[] generateGTPDataPacket(String causeValue, String requestRespondedIE, int payloadlength)
			throws GTPValidationException {
		// Layout of the seven bytes: byte 0 is fixed at 1, byte 1 holds the cause, byte 2 the
		// acknowledgement value, bytes 3 and 4 a constant, and bytes 5 and 6 the sequence number
		// taken from the received header.
		byte[] packetData = new byte[7];
		packetData[0] = 1;
		if (causeValue != null) {
			// found starts true and is cleared on a match, so true after the loop means the cause
			// is absent from GTPConstants.GTPCauseCode_Values and the code is rejected.
			boolean  found = true;
			for (int i : GTPConstants.GTPCauseCode_Values) {
				if (i == Integer.parseInt(causeValue)) {
					found = false;
				}
			}
			if (found) {
				throw new GTPValidationException("Illegal Cause Code :"+ causeValue, "Invalid Message Format");
			}
			packetData[1] = (byte) Integer.parseInt(causeValue);
		} else {
			// When the event carries no cause, byte 1 gets a fixed default; byte 2 works the same
			// way when the acknowledgement is absent.
			packetData[1] = (byte) -128;
		}
		if (requestRespondedIE != null) {
			packetData[2] = (byte) Integer.parseInt(requestRespondedIE);
		} else {
			packetData[2] = (byte) -3;
		}
		byte[] sequnceNumber = header.getIncomingElementbyName("GTPHeaderSequenceNumber").getBytes();
		// Only the first two bytes of the constant are copied, into positions 3 and 4.
		GTPUtil.moveBytestoArray(GTPConstants.GTPDataResponseNumberLength_Value, packetData, 0, 3, 2);
		packetData[5] = sequnceNumber[0];
		packetData[6] = sequnceNumber[1];
		return packetData;
	}

	/**
	 * The reply is loaded as the outgoing side through prepareOutput, so validateResponse and
	 * getOutputPacket see the peer's values afterwards. A reply shorter than 13 bytes, or any
	 * other error, is logged and rethrown as a GTPValidationException.
	 */
	public Map<String, String> decodeReceiverResponse(byte[] response) throws GTPValidationException {
		try {
			int srcStart = 0;
			int destStart = 0;
			byte[] headerResponse = new byte[this.getHeaderLength()];
			GTPUtil.moveBytestoArray(response, headerResponse, srcStart, destStart, headerResponse.length);
			header.prepareOutput(headerResponse);
			srcStart += headerResponse.length;
			byte[] packetResponse = new byte[7];
			GTPUtil.moveBytestoArray(response, packetResponse, srcStart, destStart, packetResponse.length);
			request.prepareOutput(packetResponse);
			srcStart += packetResponse.length;
			Map<String, String> outputMap = new HashMap<String, String>();
			// Header and packet fields are flattened to name to decimal string; a packet key with
			// the same name as a header key overwrites it.
			for (GTPElement element : header.getOutgoingRequest()) {
				outputMap.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}
			for (GTPElement element : request.getOutgoingRequest()) {
				outputMap.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}
			int cause = request.getOutgoingElementbyName("GTPPacketTransferResponseCauseValue").getIntValue();
			// Only a successful cause makes the bytes after the 13-byte prefix go to the handler,
			// together with the original request payload; on any other cause the map holds header
			// and packet fields only.
			if (cause == GTPConstants.GTPCauseValue_Successful) {
				byte[] payLoadArray = new byte[response.length - srcStart];
				GTPUtil.moveBytestoArray(response, payLoadArray, srcStart, destStart, payLoadArray.length);
				Map payloadMap = handler.decodeReceiverResponse(payload, payLoadArray);
				outputMap.putAll(payloadMap);
			}
			return outputMap;
		} catch (Exception ex) {
			myLogger.warning("Exception received while decoding" + ex);
			throw new GTPValidationException(ex.getMessage());
		}
	}

	public void prepareInstance(MapEvent event) throws GTPValidationException {
		try {
			header = header.getInstance(event);
		} catch (GTPValidationException ex) {
			myLogger.warning("Exception received while creating GTP header from request Map");
			throw ex;
		}
		try {
			request = request.getInstance(event);
		} catch (GTPValidationException ex) {
			myLogger.warning("Exception received while creating GTP header from request Map");
			throw ex;
		}
		try {
			payload = handler.getProtocolPayload(event);
		} catch (GTPPayLoadValidationException e) {
			myLogger.warning("Exception received while creating GTP PayLoad request from request Map");
			throw new GTPValidationException(e.getMessage());
		}
		// Patches the length fields to fit the actual payload. For a 20-byte payload, packet bytes
		// 9 and 10 get 20, packet bytes 3 and 4 get 26, and header bytes 2 and 3 get 31, matching
		// the checks in validateRequest. The packet's input data must therefore be at least 11
		// bytes long.
		int payloadlength = payload.getInputPacket().length;
		byte[] requestdata = request.getInputData();
		requestdata[9] = (byte) (payloadlength / 256);
		requestdata[10] = (byte) (payloadlength % 256);
		payloadlength += 6;
		requestdata[3] = (byte) (payloadlength / 256);
		requestdata[4] = (byte) (payloadlength % 256);
		request.setInput(requestdata);
		payloadlength += 5;
		byte[] headerdata = header.getInputData();
		headerdata[2] = (byte) (payloadlength / 256);
		headerdata[3] = (byte) (payloadlength % 256);
		header.setInput(headerdata);
	}

	public GTPRequest getInstance(MapEvent input) throws GTPValidationException {
		// A new instance is built with the same handler and logger, so this object keeps working
		// as an unchanged prototype.
		GTPDataTransferRequest request = new GTPDataTransferRequest(handler, myLogger);
		request.prepareInstance(input);
		return request;
	}

	public GTPRequest getInstance(byte[] input) throws GTPValidationException {
		GTPDataTransferRequest request = new GTPDataTransferRequest(handler, myLogger);
		request.prepareInstance(input);
		return request;
	}

	/**
	 * Errors are logged and not rethrown, so the map may be partial. Payload keys overwrite header and packet
	 * keys that are the same.
	 */
	public Map<String, Object> getRequestMap() {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		try {
			for (GTPElement element : header.getIncomingRequest()) {
				outputMap.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}
			for (GTPElement element : request.getIncomingRequest()) {
				outputMap.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}
			outputMap.putAll(handler.decode(payload));
		} catch (Exception ex) {
			myLogger.log(Level.WARNING, "Exception received while building request Map", ex);
		}
		return outputMap;
	}

	/**
	 * Builds a 13-byte error reply from only the first six bytes of the raw input, without parsing
	 * it, so it also works when normal decoding has failed. The header length is fixed at 7 to
	 * match the 7-byte body.
	 */
	public static byte[] getErroredOutputPacket(byte[] input, int causeCode) {
		byte[] commonHeader = new byte[6];
		GTPUtil.moveBytestoArray(input, commonHeader, 0, 0, 6);
		commonHeader[1] = (byte) -15;
		commonHeader[2] = (byte) 0;
		commonHeader[3] = (byte) 7;
		byte[] restResponse = new byte[7];
		restResponse[0] = 1;
		restResponse[1] = (byte) causeCode;
		restResponse[2] = (byte) -3;
		// Unlike generateGTPDataPacket, this copies the whole constant starting at position 3.
		GTPUtil.moveBytestoArray(GTPConstants.GTPDataResponseNumberLength_Value, restResponse, 0, 3,
				GTPConstants.GTPDataResponseNumberLength_Value.length);
		// Copies header bytes 4 and 5 into body bytes 5 and 6, the same slots that
		// generateGTPDataPacket fills from the sequence number element.
		GTPUtil.moveBytestoArray(commonHeader, restResponse, 4, 5, 2);
		ByteBuffer response = ByteBuffer.allocate(commonHeader.length + restResponse.length);
		response.put(commonHeader);
		response.put(restResponse);
		return response.array();
	}

	public byte[] getOutputPacket() {
		int payloadlength = 0;
		byte[] payLoadOutput = null;
		try {
			// The payload is appended only when the outgoing cause is successful. If reading the
			// cause fails, the stack trace is printed and the packet is sent without a payload.
			int cause = request.getOutgoingElementbyName("GTPPacketTransferResponseCauseValue").getIntValue();
			if (cause == GTPConstants.GTPCauseValue_Successful) {
				if ((payLoadOutput = payload.getOutputPacket()) != null) {
					payloadlength = payload.getOutputPacket().length;
				}
			}
		} catch (IllegalTypeFormatException e) {
			e.printStackTrace();
		}
		ByteBuffer bf = ByteBuffer.allocate(header.getOutput().length + request.getOutput().length + payloadlength);
		bf.put(header.getOutput());
		bf.put(request.getOutput());
		if (payLoadOutput != null) {
			bf.put(payload.getOutputPacket());
		}
		return bf.array();
	}
}
