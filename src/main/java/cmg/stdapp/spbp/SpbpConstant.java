/*
 * Holds the shared identifiers of the SPBP front end: enums that tag each wrapped message with its
 * kind and source, the dotted field keys used to look up decoded ASN.1 data, and the accept codes
 * with their reason texts. Keys are built as prefix, then a dot, then a name, and SpbpDataDecoder
 * appends .sessionID to find a message's session id.
 */
package cmg.stdapp.spbp;

public class SpbpConstant
{
    /**
     * Only SPBPData, SPBPHeartbeat, SPBPAccept, SPBPReady, SPBPRelease and SPBPClose are assigned
     * in SpbpDataDecoder, and SpbpActivity also uses SPBPData for engine responses.
     */
    public static enum msgType {
		SPBPData,SPBPHeartbeat,SPBPOLServerHeartbeat,SPBPOpen,SPBPAccept,SPBPReady,
		SPBPClose,SPBPRelease,
		SPBPSendClose,SPBPTerminateSession,
		SPBPSendReady,SPBPRestartSession
	}

	/**
	 * SMSC marks messages decoded from incoming bytes; OL_SERVER marks those built from engine
	 * responses in SpbpActivity.localProcess.
	 */
	public static enum MsgSource {
		SMSC,OL_SERVER
	};
	/**
	 * Returned by SpbpActivity.getIdentifier; SPBPFrontEnd holds the same text.
	 */
	public static final String Id = "SPBP F-E";
	public static final String SPBPSessionMessage = "SPBPSessionMessage";
	public static final String SPBPTransactionMessage = "SPBPTransactionMessage";
	public static final String SPBPSessionLayer = "SPBPSessionLayer";
	public static final String SPBPTransactionLayer = "SPBPTransactionLayer";
	public static final String Seperator = ".";
	public static final String SPBPPrimService = "primService";
	/**
	 * Evaluates to SPBPSessionMessage.ready, and the decoder looks up
	 * SPBPSessionMessage.ready.sessionID.
	 */
	public static final String SPBPReady = SPBPSessionMessage + Seperator
			+ "ready";
	public static final String SPBPRelease = SPBPSessionMessage + Seperator
			+ "release";
	public static final String SPBPClose = SPBPSessionMessage + Seperator
			+ "close";
	public static final String SPBPOpen = SPBPSessionMessage + Seperator
			+ "open";
	public static final String SPBPAccept = SPBPSessionMessage + Seperator
			+ "accept";
	public static final String SPBPData = SPBPSessionMessage + Seperator
			+ "data";
	public static final String SPBPHeartbeat = SPBPSessionMessage + Seperator
			+ "heartbeat";
	public static final String SPBPHeartbeatGo = SPBPSessionMessage
			+ Seperator + "heartbeat" + Seperator + "go";
	public static final String SPBPHeartbeatHalt = SPBPSessionMessage
			+ Seperator + "heartbeat" + Seperator + "halt";
	public static final String sessionID = "sessionID";
	public static final String protoVersionMajor = "protocolVersionMajor";
	public static final String protoVersionMinor = "protocolVersionMinor";
	public static final String protoVersionSub = "protocolVersionSub";
	public static final String sessionType = "sessionType";
	public static final String operationMode = "operationMode";
	public static final String sessionStatus = "sessionStatus";
	public static final String flow = "flow";
	public static final String sessionData = "sessionData";
	public static final String SPBPFrontEnd = "SPBP F-E";
	/**
	 * Evaluates to SPBPTransactionMessage.primAck, under the transaction prefix rather than the
	 * session prefix.
	 */
	public static final String SPBPDataMessage_PrimAck = SPBPTransactionMessage
			+ Seperator + "primAck";
	public static final String transaction = "transaction";
	public static final String pricing = "pricing";
	public static final String transStatus = "transStatus";

	
	/**
	 * This code has no reason text, so getErrorReasonByCode given 0000 falls through to the
	 * empty-string default like any unmatched code.
	 */
	public static final String ACCEPT_CODE_SUCCESS = "0000";
	public static final String ACCEPT_CODE_0001 = "NO_RESOURCES : No resources to process the message";
	public static final String ACCEPT_CODE_0002 = "SYNTAX_ERROR : Message contained a syntax error";
	public static final String ACCEPT_CODE_0003 = "CONGESTION\t: Congestion could not process message";
	public static final String ACCEPT_CODE_0004 = "UNSUPPORTED_SPBP_VERSION : Registered error in SPBP version";	
	
	/**
	 * takes accept_code as String
	 * 
	 * @param code
	 * @return the error reason for the code, or an empty string if unknown
	 */
	public static String getErrorReasonByCode(String code) {
		/**
		 * Append prefix string "ACCEPT_CODE_" to the code
		 */
		code = "ACCEPT_CODE_" + code;

		// For example, 0003 becomes ACCEPT_CODE_0003 and returns the congestion text. A null code
		// becomes ACCEPT_CODE_null and matches nothing, and an already prefixed code gets a second
		// prefix and also falls through.
		if (code.equals("ACCEPT_CODE_0001")) {
			return SpbpConstant.ACCEPT_CODE_0001;
		} else if (code.equals("ACCEPT_CODE_0002")) {
			return SpbpConstant.ACCEPT_CODE_0002;
		} else if (code.equals("ACCEPT_CODE_0003")) {
			return SpbpConstant.ACCEPT_CODE_0003;
		} else if (code.equals("ACCEPT_CODE_0004")) {
			return SpbpConstant.ACCEPT_CODE_0004;
		} else
			return "";
	}
}
