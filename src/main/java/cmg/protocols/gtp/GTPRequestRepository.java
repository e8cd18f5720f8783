/*
 * Picks the request type for an incoming GTP packet from its message type byte and lets that
 * prototype build a request from the packet. instance(handler, logger) must run first: the
 * constructor stores both in static fields, then init fills requestMap with echo, node-alive and
 * data-transfer prototypes keyed by the message type constants. Only the data-transfer prototype
 * receives the handler. Later instance() calls ignore their arguments. cleanup() clears the map,
 * handler and singleton so that the next call rebuilds them.
 */
package cmg.protocols.gtp;

import cmg.protocols.gtp.requests.EchoRequest;
import cmg.protocols.gtp.requests.GTPDataTransferRequest;
import cmg.protocols.gtp.requests.GTPNodeAliveRequest;
import cmg.protocols.gtp.requests.GTPRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class GTPRequestRepository {

	private static Map<Integer, GTPRequest> requestMap;
	private static GTPPayLoadHandler payloadHandler = null;
	private static GTPRequestRepository instance = null;
	private static Logger myLogger;


	private GTPRequestRepository(GTPPayLoadHandler payloadHandlerParam,Logger logger) {
		payloadHandler = payloadHandlerParam;
		myLogger = logger;
		init();
	}

	private void init()  {
		requestMap = new ConcurrentHashMap<Integer, GTPRequest>();

		requestMap.put(GTPConstants.GTPHeaderMessageType_EchoRequest,new EchoRequest(myLogger));
		requestMap.put(GTPConstants.GTPHeaderMessageType_NodeAliveRequest,new GTPNodeAliveRequest(myLogger));
		requestMap.put(GTPConstants.GTPHeaderMessageType_DataTransferRequest,new GTPDataTransferRequest(payloadHandler,myLogger));

	}

	public static GTPRequest getInstancefromHeader(byte[] data)throws GTPValidationException {
		//the first byte is header and second byte is message type
		int header = 0xFF&data[1];
		GTPRequest correspRequest = requestMap.get(header);
		// Unknown types are rejected, with the service-not-supported description as the cause
		// text.
		if(correspRequest== null)
		{
			throw new GTPValidationException("No Supported GTP Request Type found in the UDP Packet!!",GTPConstants.GTPCauseCode_ServiceNotSupported_Desc);
		}
		return correspRequest.getInstance(data);
	}
	/**
	 * This method is to return the instance of the repository.
	 * 
	 * @return GTPRequestRepository
	 */
	public static GTPRequestRepository instance(GTPPayLoadHandler payloadHandler,Logger myLogger) {
		if (instance == null) {
			instance = new GTPRequestRepository(payloadHandler,myLogger);
		}
		return instance;
	}

	public static void cleanup()  {
		requestMap = null;
		payloadHandler = null;
		instance = null;
	}

}
