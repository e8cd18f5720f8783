/*
 * Adapts the QMP request classes to the generic GTP payload handler interface. Incoming bytes are
 * routed by their first two bytes to a prototype request that builds the concrete payload, and
 * decode, encode and decodeReceiverResponse then delegate to that payload. The prototype table is
 * static and filled only by setLogger, so setLogger must run before any lookup, and cleanup
 * empties it for every handler instance.
 */
package ericsson.services.mms.gtp.quota;

import cmg.protocols.gtp.GTPPayLoadHandler;
import cmg.protocols.gtp.GTPPayLoadValidationException;
import cmg.protocols.gtp.requests.GTPPayLoad;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.requests.QMPBaseRequest;
import ericsson.services.mms.gtp.quota.requests.QMPQuotaReturnRequest;
import ericsson.services.mms.gtp.quota.requests.QMPServiceAuthRequest;
import ericsson.services.mms.gtp.quota.requests.QMPServiceReAuthRequest;
import ericsson.services.mms.gtp.quota.requests.QMPServiceStopRequest;
import ericsson.services.mms.gtp.quota.requests.QMPUserProfileRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class QMPPayloadHandler implements GTPPayLoadHandler {

	/**
	 * Message code to prototype request; getInstance on a prototype produces the payload actually
	 * used.
	 */
	private static final Map<Integer, QMPBaseRequest> requestMap = new HashMap<Integer, QMPBaseRequest>();
	
	private Logger myLogger;
	
	@Override
	public MapEvent decode(GTPPayLoad proto) throws GTPPayLoadValidationException {
		// proto must be a QMPBaseRequest, as returned by getProtocolPayload; another GTPPayLoad
		// type fails with ClassCastException.
		return ((QMPBaseRequest)proto).decode();
	}

	@Override
	public byte[] encode(GTPPayLoad proto, MapEvent input) throws GTPPayLoadValidationException {
		return ((QMPBaseRequest)proto).encode(input);
	}

	@Override
	public GTPPayLoad getProtocolPayload(byte[] payLoad) throws GTPPayLoadValidationException {
		if (payLoad == null || payLoad.length < 2) {
			throw new GTPPayLoadValidationException("Payload too short to contain a Message Type");
		}
		// Big-endian 16-bit read: bytes 0x00 0x22 give 0*256+34 = 34, selecting
		// QMPServiceAuthRequest.
		int messageInt = (((payLoad[0] & 0xFF)*256)+(payLoad[1] & 0xFF));// First two bytes define the message type.
		
		QMPBaseRequest br = requestMap.get(messageInt);
		
		if(br == null) { 
			throw new GTPPayLoadValidationException("Message Type not supported for Message Code : "+messageInt,"Service Not Supported");
		} else {
			try {
				GTPPayLoad bl = br.getInstance(payLoad);
				return bl;
				
			} catch (QMPValidationException e) {
				// The error attribute is passed on only when the validation failure named one.
				if ( e.getErrorAttribute() == null) {
					throw new GTPPayLoadValidationException( e.getMessage());
				} else {
					throw new GTPPayLoadValidationException( e.getMessage(), e.getErrorAttribute());
				}
				
			}
		}
	}

	public QMPPayloadHandler(){
		// Builds the shared attribute repository ahead of any request parsing.
		QMPElementRepository.instance();
	}
	
	@Override
	public void cleanup() {
		requestMap.clear();
		QMPElementRepository.cleanup();
		
	}

	@Override
	public void setLogger(Logger logger) {
		myLogger = logger;
		// Codes 32, 34, 36, 37 and 38 are the only ones recognised; any other code, such as 33 or
		// 35, is rejected as not supported.
		requestMap.put(32, new QMPUserProfileRequest(myLogger));
		requestMap.put(34, new QMPServiceAuthRequest(myLogger));
		requestMap.put(36, new QMPServiceReAuthRequest(myLogger));		
		requestMap.put(37, new QMPServiceStopRequest(myLogger));	
		requestMap.put(38, new QMPQuotaReturnRequest(myLogger));
	}
	
	@Override
	public Map<String, Object> decodeReceiverResponse(GTPPayLoad proto,
			byte[] payLoad) throws GTPPayLoadValidationException {
		try {
			return ((QMPBaseRequest)proto).decodeReceiverResponse(payLoad);
		}catch(QMPValidationException e){
			// Only the message is carried over here; any error attribute is dropped.
			throw new GTPPayLoadValidationException( e.getMessage());
		}
	}

	@Override
	public GTPPayLoad getProtocolPayload(MapEvent responseEvent)
			throws GTPPayLoadValidationException {
		// MessageType must be a decimal String; "37" selects QMPServiceStopRequest, while a
		// non-numeric value raises NumberFormatException rather than a validation error.
		int messageType =Integer.parseInt((String)responseEvent.getParameter("MessageType"));
		QMPBaseRequest br = requestMap.get(messageType);
		if (br == null) {
			throw new GTPPayLoadValidationException("Message Type not supported for Message Code : "+messageType,"Service Not Supported");
		}
		try {
			return br.getInstance(responseEvent);
		} catch (QMPValidationException e) {
			throw new GTPPayLoadValidationException( e.getMessage());
		}
	}
}
