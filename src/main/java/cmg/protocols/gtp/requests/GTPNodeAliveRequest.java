/*
 * Describes the node-alive message as a 6-byte header plus a 7-byte packet for the inherited parse
 * and reply flow. The reply is a copy of the received header with the message type changed and a
 * zero length, and it has no body. validateRequest checks each parsed element against constants,
 * choosing the check by the element's attribute class. The header and packet fields are inherited
 * and get replaced when an instance is prepared.
 */
package cmg.protocols.gtp.requests;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.protocols.gtp.gtpattributes.GTPElement;
import cmg.protocols.gtp.gtpattributes.GTPHeaderLength;
import cmg.protocols.gtp.gtpattributes.GTPHeaderMessageType;
import cmg.protocols.gtp.gtpattributes.GTPHeaderSequenceNumber;
import cmg.protocols.gtp.gtpattributes.GTPNodeAliveIE;
import cmg.protocols.gtp.gtpattributes.GTPNodeAliveIPAddress;
import cmg.protocols.gtp.packets.GTPHeaderPacket;
import cmg.protocols.gtp.packets.GTPNodeAlivePacket;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPNodeAliveRequest extends AbstractGTPSignallingRequest {
       	
	public GTPNodeAliveRequest(Logger logger) {
		super("GTPNodeAliveRequest",logger); 
		header = new GTPHeaderPacket();
		packet = new GTPNodeAlivePacket();
	}
        
        /**
         * Returns the length of the header for GTP. 
         */
        protected int getHeaderLength(){
		return 6;
		
	}
	protected int getRequestPacketLength(){
		return 7;
	}
	
	
	protected byte[] getResponseHeader(Map<String, Object> map){
		// Bytes 2 and 3 are zeroed because the reply has no body, which matches getResponsePacket
		// returning null and getResponsePacketLength returning 0.
		byte[] headerArray = new byte[this.getHeaderBytes().length];
		for(int i = 0 ;  i<this.getHeaderBytes().length; i++){
			headerArray[i] = this.getHeaderBytes()[i];
		}
		headerArray[1] = 5;
		headerArray[2] = 0;
		headerArray[3] = 0;
		return headerArray;
	}
	
	protected  byte[] getResponsePacket(Map<String, Object> map){
		return null;
	}
	 
	protected int getResponsePacketLength() {
		return 0;
	}
	protected void validateRequest() throws GTPValidationException, IllegalTypeFormatException {
		// Header and packet elements are checked in one pass; an element whose attribute class
		// matches none of the branches passes without a check.
		List<GTPElement> incomingNodeAliveHeaderList = header.getIncomingRequest();
		List<GTPElement> incomingNodeAliveRequestList = packet.getIncomingRequest();
		List<GTPElement> incomingNodeAliveList = new ArrayList<GTPElement>();
		incomingNodeAliveList.addAll(incomingNodeAliveHeaderList);
		incomingNodeAliveList.addAll(incomingNodeAliveRequestList);
		for (GTPElement currentElement : incomingNodeAliveList) {
			if (currentElement.getAttribute() instanceof GTPHeaderMessageType) {
				if (currentElement.getIntValue() != GTPConstants.GTPHeaderMessageType_NodeAliveRequest)
					throw new GTPValidationException(currentElement.getAttribute().getName() + "contains unexpected value");
			} else if (currentElement.getAttribute() instanceof GTPHeaderLength) {
				if (currentElement.getIntValue() != GTPConstants.GTPNodeAliveRequest_Length){
					throw new GTPValidationException(currentElement.getAttribute().getName() + "contains unexpected value");
				}
			} else if (currentElement.getAttribute() instanceof GTPHeaderSequenceNumber) {
				if (currentElement.getIntValue() < GTPConstants.GTPHeaderSequenceNumber_MinValue || currentElement.getIntValue() > GTPConstants.GTPHeaderSequenceNumber_MaxValue)
					throw new GTPValidationException(currentElement.getAttribute().getName() + "contains unexpected value");
			} else if (currentElement.getAttribute() instanceof GTPNodeAliveIE) {
				if (currentElement.getIntValue() != GTPConstants.GTPNodeAliveNodeAddressIE_Value)
					throw new GTPValidationException(currentElement.getAttribute().getName() + "contains unexpected value");
			} else if(currentElement.getAttribute() instanceof  GTPNodeAliveIPAddress){
				// The address may be up to GTPConstants.GTPNodeAliveIPAddress_Length bytes long; a
				// shorter one is accepted.
				int length = currentElement.getSize();
				if( length > GTPConstants.GTPNodeAliveIPAddress_Length){
					throw new GTPValidationException(currentElement.getAttribute().getName() + "contains unexpected value");
				}
				byte[] ipbytes = currentElement.getBytes();
				int zercounter = 0;
				for ( int i = 0 ; i < ipbytes.length;i++){
					if(ipbytes[i] == 0x0){
						zercounter++;
					}
				}
				if(zercounter==4){
					throw new GTPValidationException(currentElement.getAttribute().getName() + "contains unexpected value"+" 0.0.0.0 ");
				}
			}
		}
                    if(myLogger.isLoggable(Level.FINER)){
			myLogger.finer("Received NodeAlive Request Validated Successfully ");
                    }
		
	}

	/**
	 * The reply carries no fields of its own, so this method only logs.
	 */
	protected void validateResponse() throws GTPValidationException{
                if(myLogger.isLoggable(Level.FINER)){
			myLogger.finer("NodeAlive Response Validated Successfully ");
                    }
	}

	@Override
	public GTPRequest getInstance(byte[] input) throws GTPValidationException {
		// Each call returns a new instance built with the same logger, which leaves this object
		// unchanged.
		GTPNodeAliveRequest request = new GTPNodeAliveRequest(myLogger);
		request.prepareInstance(input);
		return request;
	}
	
	public GTPRequest getInstance(MapEvent input) throws GTPValidationException {
		GTPNodeAliveRequest request = new GTPNodeAliveRequest(myLogger);
		request.prepareInstance(input);
		return request;
	}
	
	 /**
	  * The IP address is rendered through GTPUtil.constructStringFromUnknownType and every other
	  * element as an integer. Errors are logged and not rethrown, so the map may be partial.
	  */
	 public Map<String, Object> getRequestMap() {
			Map<String,Object> outputMap = new HashMap<String,Object>();
			try{
				for(GTPElement element : header.getIncomingRequest()){
					outputMap.put(element.getAttribute().getName(),
							String.valueOf(element.getIntValue()));
				}
				for (GTPElement element : packet.getIncomingRequest()) {
					if(element.getAttribute() instanceof GTPNodeAliveIPAddress){
						outputMap.put(element.getAttribute().getName(),
								GTPUtil.constructStringFromUnknownType(element));
					}else{
						outputMap.put(element.getAttribute().getName(),
								String.valueOf(element.getIntValue()));
					}
				}
			}catch(Exception ex){
				myLogger.log(Level.WARNING, "Exception received while building request Map", ex);
			}
			return outputMap;
		}
}
