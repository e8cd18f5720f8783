package cmg.protocols.gtpp.requests;

import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.packets.GTPPacketBase;

import java.util.Map;

/**
 * One GTP' message: a header and a body packet, parsed from bytes or built from a map of values.
 */
public interface GTPMessage
{
	String getName();

	void getInstance(byte[] input) throws GTPValidationException;

	void getInstance(Map<String, Object> input) throws GTPValidationException;

	GTPPacketBase getHeaderPacket();

	GTPPacketBase getProtocolPacket();

	byte[] getHeaderBytes();

	byte[] getPacketProtocolBytes();

	byte[] getInputPacket();

	int getHeaderSequenceNumber();
}
