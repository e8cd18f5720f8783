/*
 * Contract for request types that can be built from raw bytes or from a MapEvent, expose their
 * header and protocol packets, parse a peer's reply into a map, and give their outgoing bytes. The
 * implementations shown return new instances from getInstance.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.packets.GTPPacketBase;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Map;

public interface GTPRequest {

	/**
	 * Returns the name of the request
	 * 
	 * @return name of the request
	 */
	String getName();

	GTPRequest getInstance(byte[] input) throws GTPValidationException;

	byte[] getHeaderBytes();

	GTPPacketBase getHeaderPacket();

	GTPPacketBase getProtocolPacket();

	byte[] getPacketProtocolBytes();
	
	byte[] getInputPacket();

	GTPRequest getInstance(MapEvent event) throws GTPValidationException;
	
	Map<String,String> decodeReceiverResponse(byte[] response) throws GTPValidationException;

	byte[] getOutputPacket();
	
	public Map<String,Object> getRequestMap();
	

}
