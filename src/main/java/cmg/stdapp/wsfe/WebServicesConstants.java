package cmg.stdapp.wsfe;

public class WebServicesConstants {
	public static int WS_TIMEOUT = 10000;
	
	// Session states.
	public static final short STATE_ACTIVE = 0;
	public static final short STATE_FINISHED = 1;
	
	// The protocolID (in the mapevent)	
	public static final String PROTOCOL_ID = "WsID";
	
	// Some SOAP defines.
    public static final String SOAP_result = "SOAP_resultCode";
    public static final String SOAP_sessionID = "SOAP_sessionID";    
    
	// Session result codes.
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_CONNECTION_ERROR = 1;
	public static final int RESPONSE_UNSUPPORTED_OPERATION = 2;
	public static final int RESPONSE_UNKNOWN_USER = 3;
	public static final int RESPONSE_INSUFFICIENT_FUNDS = 4;
	public static final int RESPONSE_TIMEOUT = 5;
	public static final int RESPONSE_ERROR_OTHER = 6;
	public static final int RESPONSE_NOT_SPECIFIED = 7;
	public static final int SERVICE_UNAVAILABLE = 503;	
	
	// Hide constructor, not meant to be instantiated.
	private WebServicesConstants() {  
		
	}

}
