/*
 * Declares a GTP payload codec. When decoding, raw bytes become a GTPPayLoad and then a MapEvent;
 * when encoding, a MapEvent becomes a GTPPayLoad and then bytes. A receiver's reply bytes are read
 * into a string-keyed map.
 */
package cmg.protocols.gtp;

import cmg.protocols.gtp.requests.GTPPayLoad;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Map;
import java.util.logging.Logger;

public interface GTPPayLoadHandler {
	GTPPayLoad getProtocolPayload(byte[] data)throws GTPPayLoadValidationException;
	MapEvent decode(GTPPayLoad payLoad)throws GTPPayLoadValidationException;
	GTPPayLoad getProtocolPayload(MapEvent mapEvent)throws GTPPayLoadValidationException;
	byte[] encode(GTPPayLoad payLoad,MapEvent mapEvent)throws GTPPayLoadValidationException;
	Map<String,Object> decodeReceiverResponse(GTPPayLoad localPayLoad,byte[] receiverBytes) throws GTPPayLoadValidationException;
	public void cleanup();
	public void setLogger(Logger logger);
}
