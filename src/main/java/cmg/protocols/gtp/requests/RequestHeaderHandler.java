/*
 * Adds the header message type and length for "EchoRequest" or "DataTransferRequest" to a
 * MapEvent. Any other name, or a null argument, leaves the event unchanged.
 */
package cmg.protocols.gtp.requests;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class RequestHeaderHandler {

	public RequestHeaderHandler() {
	}
	
	public void createRequestSpecificHeader(String requestType,MapEvent event){
		if(requestType != null && event != null){
			if(requestType.equals("EchoRequest")){
				event.put("GTPHeaderMessageType", Integer.toString(1));
				event.put("GTPHeaderLength", Integer.toString(0));
			}
			if(requestType.equals("DataTransferRequest")){
				event.put("GTPHeaderMessageType", Integer.toString(240));
				// This length is stored as an Integer, while the other three values are stored as
				// strings.
				event.put("GTPHeaderLength",5);
			}
		}
	}

}
