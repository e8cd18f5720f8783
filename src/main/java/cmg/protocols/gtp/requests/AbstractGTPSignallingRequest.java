/*
 * Shared framing for signalling requests made of a fixed-length header part and a body part, held
 * in the header and packet fields. Incoming bytes are split at getHeaderLength, parsed into both
 * parts and checked by validateRequest. encodeResponse asks the subclass for the reply bytes, runs
 * validateResponse and joins header and body. decodeReceiverResponse and getRequestMap flatten
 * parsed elements into maps of name to decimal string, and getSignallingVersionError builds a
 * standalone 6-byte reply from a received message.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.protocols.gtp.gtpattributes.GTPElement;
import cmg.protocols.gtp.packets.GTPPacketBase;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractGTPSignallingRequest extends AbstractGTPRequest implements GTPSignallingRequest {
	/**
	 * Subclasses set both fields in their constructors; each prepareInstance overload replaces
	 * them with the instances returned by getInstance.
	 */
	protected GTPPacketBase header;
	protected GTPPacketBase packet;

	public AbstractGTPSignallingRequest(String name, Logger logger) {
		super(name, logger);

	}

	public byte[] encodeResponse(Map<String, Object> map) throws GTPValidationException {

		byte[] headerData = null, packetData = null;
		try {
			// The header is encoded first; subclasses may build it from the parsed request's
			// header bytes, so a request is normally parsed before a reply is encoded.
			headerData = header.getOutputData(getResponseHeader(map));

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received OutPut Header Parameters");
				printList("Received OutPut Header Parameters", header.getOutgoingRequest());

			}

		} catch (GTPValidationException e) {
			throw e;
		} catch (IllegalTypeFormatException e) {
			throw new GTPValidationException("Exception while decoding GTP Header in Response" + e.getMessage());
		}

		try {

			packetData = packet.getOutputData(getResponsePacket(map));
			// validateResponse runs only after both getOutputData calls, so it checks the outgoing
			// elements that will actually be returned. If it throws, no bytes are returned.
			validateResponse();
			if (myLogger.isLoggable(Level.FINER)) {

				printList("Received OutPut Packet Parameters", packet.getOutgoingRequest());

			}
		} catch (GTPValidationException e) {

			myLogger.severe("Exception while encoding GTP Signalling Packet in Response " + e.getMessage());

			throw e;

		} catch (IllegalTypeFormatException e) {
			myLogger.severe("Exception while encoding GTP Signalling Packet in Response " + e.getMessage());
			throw new GTPValidationException(e.getMessage());
		}

		// The result is the header bytes followed by the body bytes, for example 6 + 2 = 8 bytes
		// for an echo reply.
		ByteBuffer bf = ByteBuffer.allocate(headerData.length + packetData.length);
		bf.put(headerData);
		bf.put(packetData);

		byte[] totalPacket = bf.array();

		return totalPacket;

	}

	protected GTPRequest prepareInstance(byte[] input) throws GTPValidationException {
		try {
			int src_start = 0;
			int dest_start = 0;
			// The header is the first getHeaderLength bytes of input and the body is the next
			// getRequestPacketLength bytes. dest_start stays 0 because each part is copied into
			// its own fresh array.
			byte[] headerarray = new byte[getHeaderLength()];
			GTPUtil.moveBytestoArray(input, headerarray, src_start, dest_start, headerarray.length);
			header = header.getInstance(headerarray);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Header Input Parameters");
				printList("Received Header Input Parameters", header.getIncomingRequest());

			}
			src_start += headerarray.length;

			byte[] packetArray = new byte[getRequestPacketLength()];
			GTPUtil.moveBytestoArray(input, packetArray, src_start, dest_start, packetArray.length);
			packet = packet.getInstance(packetArray);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Received Packet Input Parameters");
				printList("Received Packet Input Parameters", packet.getIncomingRequest());

			}

			// Validation runs only after header and packet have both been replaced by parsed
			// instances, so the incoming element lists it reads belong to this input.
			validateRequest();
			// Returns this object, so callers should call it on a fresh instance rather than on a
			// shared prototype.
			return this;

		} catch (GTPValidationException ex) {
			throw ex;

		} catch (IllegalTypeFormatException e) {
			throw new GTPValidationException("Error while decoding GTP Signalling Data" + e.getMessage());
		}

	}

	public byte[] getPacketProtocolBytes() {
		return packet.getInputData();
	}

	public GTPPacketBase getHeaderPacket() {
		return header;
	}

	public byte[] getHeaderBytes() {
		return header.getInputData();

	}

	public byte[] getInputPacket() {

		ByteBuffer bf = ByteBuffer.allocate(getHeaderBytes().length + getPacketProtocolBytes().length);
		bf.put(getHeaderBytes());
		bf.put(getPacketProtocolBytes());
		return bf.array();

	}

	public GTPPacketBase getProtocolPacket() {
		return packet;
	}

	protected abstract int getHeaderLength();

	protected abstract int getRequestPacketLength();

	protected abstract int getResponsePacketLength();

	protected abstract byte[] getResponseHeader(Map<String, Object> map);

	protected abstract byte[] getResponsePacket(Map<String, Object> map);

	/**
	 * Builds header and body from the same map, header first. If the header fails, a warning is
	 * logged, the exception is rethrown and the body is not attempted.
	 */
	public void prepareInstance(MapEvent input) throws GTPValidationException {

		try {
			header = header.getInstance(input);

		} catch (GTPValidationException ex) {
			myLogger.warning("Exception received while creating GTP header from request Map");
			throw ex;
		}
		try {
			packet = packet.getInstance(input);

		} catch (GTPValidationException ex) {
			myLogger.warning("Exception received while creating GTP header from request Map");
			throw ex;
		}

	}

	public Map<String, String> decodeReceiverResponse(byte[] response) throws GTPValidationException {
		Map<String, String> output;
		try {
			int srcStart = 0;
			int destStart = 0;
			byte[] headerResponse = new byte[getHeaderLength()];
			GTPUtil.moveBytestoArray(response, headerResponse, srcStart, destStart, headerResponse.length);

			// The return value is discarded; the decoded fields are read back afterwards through
			// getOutgoingRequest.
			header.getOutputData(headerResponse);
			srcStart += headerResponse.length;
			byte[] packetResponse = new byte[getResponsePacketLength()];
			GTPUtil.moveBytestoArray(response, packetResponse, srcStart, destStart, packetResponse.length);
			packet.getOutputData(packetResponse);
			output = new HashMap<String, String>();
			for (GTPElement element : header.getOutgoingRequest()) {
				output.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}

			// Body entries are put after header entries, so a body field with the same name as a
			// header field replaces it.
			for (GTPElement element : packet.getOutgoingRequest()) {
				output.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}

			return output;

		} catch (Exception ex) {
			myLogger.warning("Exception received while decoding" + ex);
			throw new GTPValidationException(ex.getMessage());
		}
	}

	public byte[] getOutputPacket() {
		// Joins the outgoing bytes of both parts, header first.
		ByteBuffer bf = ByteBuffer.allocate(header.getOutput().length + packet.getOutput().length);
		bf.put(header.getOutput());
		bf.put(packet.getOutput());
		return bf.array();

	}

	/**
	 * Fields of the parsed request as name to decimal string. An exception while reading is
	 * logged and not rethrown, so the map may be partial or empty.
	 */
	public Map<String, Object> getRequestMap() {
		Map<String, Object> output = new HashMap<String, Object>();
		try {
			for (GTPElement element : header.getIncomingRequest()) {
				output.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}
			// A body field with the same name as a header field replaces the header's entry.
			for (GTPElement element : packet.getIncomingRequest()) {
				output.put(element.getAttribute().getName(), String.valueOf(element.getIntValue()));
			}

		} catch (Exception ex) {
			myLogger.log(Level.WARNING, "Exception received while building request Map", ex);
		}
		return output;

	}

	/**
	 * Static and independent of instance state: the reply has fixed values in bytes 0 and 1, zero
	 * in bytes 2 and 3, and copies the two bytes at indices 4 and 5 of data into the same
	 * positions.
	 */
	public static byte[] getSignallingVersionError(byte[] data) {

		byte[] commonHeader = new byte[6];
		commonHeader[0] = 0x0F;
		commonHeader[1] = 0x03;

		commonHeader[2] = 0;// length
		commonHeader[3] = 0;

		GTPUtil.moveBytestoArray(data, commonHeader, 4, 4, 2);
		return commonHeader;

	}

}
