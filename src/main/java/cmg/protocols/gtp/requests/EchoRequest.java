/*
 * Handles an echo exchange. A prototype built with a header packet and an echo packet parses a
 * 6-byte header with no body through getInstance, and checks its message type, length and sequence
 * number. encodeResponse then builds the reply from the received header bytes plus a 2-byte body
 * holding the recovery element and a restart counter taken from the map. Each getInstance call
 * parses into a new EchoRequest, so the prototype's header and packet stay as constructed.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.protocols.gtp.gtpattributes.GTPEchoIE;
import cmg.protocols.gtp.gtpattributes.GTPEchoRestartCounter;
import cmg.protocols.gtp.gtpattributes.GTPElement;
import cmg.protocols.gtp.gtpattributes.GTPHeaderLength;
import cmg.protocols.gtp.gtpattributes.GTPHeaderMessageType;
import cmg.protocols.gtp.gtpattributes.GTPHeaderSequenceNumber;
import cmg.protocols.gtp.packets.GTPEchoPacket;
import cmg.protocols.gtp.packets.GTPHeaderPacket;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EchoRequest extends AbstractGTPSignallingRequest {

	/**
	 * This value is written as the first reply body byte, but validateResponse compares the echo
	 * element with GTPConstants.GTPEchoRecoveryIE_Value, not with this field.
	 */
	private final int GTPRecoveryIE_Value = 14;

	public EchoRequest(Logger logger) {
		super("EchoRequest", logger);
		header = new GTPHeaderPacket();
		packet = new GTPEchoPacket();
	}

	@Override
	protected int getHeaderLength() {
		return 6;
	}

	@Override
	protected int getRequestPacketLength() {
		// With a zero-length body, prepareInstance copies nothing after the 6-byte header, so any
		// bytes past index 5 are not read.
		return 0; // For Echo Request
	}

	@Override
	protected byte[] getResponseHeader(Map<String, Object> map) {
		// Starts from the header bytes that prepareInstance(byte[]) parsed and overwrites only
		// bytes 1 and 3 with 2. Every other received header byte is sent back unchanged.
		byte[] headerArray = new byte[getHeaderBytes().length];
		for (int i = 0; i < getHeaderBytes().length; i++) {
			headerArray[i] = getHeaderBytes()[i];
		}
		headerArray[1] = 2;
		headerArray[3] = 2;
		return headerArray;
	}

	@Override
	protected byte[] getResponsePacket(Map<String, Object> map) {
		byte[] echoArray = new byte[2];
		echoArray[0] = GTPRecoveryIE_Value;
		// RestartCounter must be present as an Integer: a missing key throws NullPointerException
		// and another type throws ClassCastException. byteValue keeps the low 8 bits, so 300
		// becomes 44.
		Integer counter = (Integer) map.get("RestartCounter");
		echoArray[1] = counter.byteValue();
		return echoArray;
	}

	@Override
	protected void validateRequest() throws GTPValidationException, IllegalTypeFormatException {
		// Only header elements are checked, since the request has no body; elements of other
		// attribute types pass without a check.
		List<GTPElement> incomingEchoList = header.getIncomingRequest();
		for (GTPElement currentElement : incomingEchoList) {
			if (currentElement.getAttribute() instanceof GTPHeaderMessageType) {
				if (currentElement.getIntValue() != GTPConstants.GTPHeaderMessageType_EchoRequest) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + " contains unexpected value");
				}
			} else if (currentElement.getAttribute() instanceof GTPHeaderLength) {
				if (currentElement.getIntValue() != GTPConstants.GTPEchoRequest_Length) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + " contains unexpected value");
				}

			} else if (currentElement.getAttribute() instanceof GTPHeaderSequenceNumber) {
				// The sequence number must lie within the GTPConstants minimum and maximum, both
				// inclusive.
				if (currentElement.getIntValue() < GTPConstants.GTPHeaderSequenceNumber_MinValue || currentElement.getIntValue() > GTPConstants.GTPHeaderSequenceNumber_MaxValue) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + " contains unexpected value");
				}
			}

		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Received Echo Request Validated Successfully ");
		}

	}

	@Override
	protected void validateResponse() throws GTPValidationException, IllegalTypeFormatException {
		// Called by encodeResponse after both outgoing lists exist; any mismatch throws, and
		// encodeResponse then throws instead of returning bytes.
		List<GTPElement> outgoingEchoList_header = header.getOutgoingRequest();
		List<GTPElement> outgoingEchoList_packet = packet.getOutgoingRequest();
		for (GTPElement currentElement : outgoingEchoList_header) {
			if (currentElement.getAttribute() instanceof GTPHeaderMessageType) {
				if (currentElement.getIntValue() != GTPConstants.GTPHeaderMessageType_EchoResponse) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + "contains unexpected value");
				}
			} else if (currentElement.getAttribute() instanceof GTPHeaderLength) {

				if (currentElement.getIntValue() != GTPConstants.GTPEchoResponse_Length) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + "contains unexpected value");
				}

			} else if (currentElement.getAttribute() instanceof GTPHeaderSequenceNumber) {
				// An out-of-range sequence number is rejected only when it also differs from the
				// incoming request's sequence number.
				if (currentElement.getIntValue() < GTPConstants.GTPHeaderSequenceNumber_MinValue || currentElement.getIntValue() > GTPConstants.GTPHeaderSequenceNumber_MaxValue) {
					if (currentElement.getIntValue() != header.getIncomingElementbyName("GTPHeaderSequenceNumber")
							.getIntValue()) {
						throw new GTPValidationException(
								currentElement.getAttribute().getName() + "contains unexpected value");
					}
				}
			}

		}
		for (GTPElement currentElement : outgoingEchoList_packet) {
			if (currentElement.getAttribute() instanceof GTPEchoIE) {
				if (currentElement.getIntValue() != GTPConstants.GTPEchoRecoveryIE_Value) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + "contains unexpected value");
				}
			} else if (currentElement.getAttribute() instanceof GTPEchoRestartCounter) {
				// The restart counter is accepted from 0 to 255 inclusive.
				if (currentElement.getIntValue() < 0 || currentElement.getIntValue() > 255) {
					throw new GTPValidationException(
							currentElement.getAttribute().getName() + "contains unexpected value");
				}
			}

		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Echo Response Validated Successfully before Sending");
		}

	}

	@Override
	protected int getResponsePacketLength() {
		// The reply body is the recovery element byte followed by the counter byte, matching the
		// array that getResponsePacket builds.
		return 2;
	}

	@Override
	public GTPRequest getInstance(byte[] input) throws GTPValidationException {
		// Parses into a new instance that shares this logger, leaving this object's header and
		// packet untouched.
		EchoRequest request = new EchoRequest(myLogger);
		request.prepareInstance(input);
		return request;
	}

	@Override
	public GTPRequest getInstance(MapEvent input) throws GTPValidationException {
		EchoRequest request = new EchoRequest(myLogger);
		request.prepareInstance(input);
		return request;
	}
}
