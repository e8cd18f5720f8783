/*
 * Wraps a received GTP data transfer message as the request of an engine transaction. It links the
 * message back to the initiating activity and its name. It picks one of five request signatures
 * from the name of the decoded payload, and every instance returns the same shared session data.
 */
package cmg.stdapp.gtp;

import cmg.protocols.gtp.requests.GTPDataTransferRequest;
import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

/**
 * GTPTransRequest object is used for processing a GTP transaction by the 
 * service container.
 */

public class GTPTransRequest extends AbstractRequest {

	
	private final GTPRequestMessage message;
	
	private final ServiceInitiator ownerInitiator;
	
	private final String mInitiatorActivityName;
			
	
	/**
	 * Each prefix is joined to a closing text in the signature descriptions; for the start
	 * request, the description becomes "GTP start request. [MessageType=0x22] =1]".
	 */
	private static final String GTP_BASE_Start_PROTOCOL_INFO = "[MessageType=0x22] =";
	private static final String GTP_BASE_Interim_PROTOCOL_INFO = "[MessageType=0x24] =";
	private static final String GTP_BASE_Stop_PROTOCOL_INFO = "[MessageType=0x25] =";
	private static final String GTP_BASE_UserProfile_PROTOCOL_INFO = "[MessageType=0x20]";
	private static final String GTP_BASE_QuotaReturn_PROTOCOL_INFO = "[MessageType=0x26]";


    /**
     * The start signature is the only one built with 100 in the third argument; the other four
     * pass 0. The identifiers run 1 to 5.
     */
    public static final SignatureMetaData REQ_SIGNATURE_GTP_START = new BasicRequestSignature(
            "GTP Service Authorization Request",
            "GTP start request. " + GTP_BASE_Start_PROTOCOL_INFO+"1]",
            100,
            Integer.valueOf(1),
            "Initial");

    public static final SignatureMetaData REQ_SIGNATURE_GTP_INTERIM = new BasicRequestSignature(
            "GTP Service ReAuthorization Request",
            "GTP interim request. " + GTP_BASE_Interim_PROTOCOL_INFO+"2]",
            0,
            Integer.valueOf(2),
            "Update");

    public static final SignatureMetaData REQ_SIGNATURE_GTP_STOP = new BasicRequestSignature(
            "GTP Service Stop Request",
            "GTP stop request. " + GTP_BASE_Stop_PROTOCOL_INFO+"3]",
            0,
            Integer.valueOf(3),
            "Termination");

    public static final SignatureMetaData REQ_SIGNATURE_GTP_UserProfile = new BasicRequestSignature(
            "GTP Service UserProfile Request",
            "GTP UserProfile request. " + GTP_BASE_UserProfile_PROTOCOL_INFO+"4]",
            0,
            Integer.valueOf(4),
            "UserProfile");

    public static final SignatureMetaData REQ_SIGNATURE_GTP_QuotaReturn = new BasicRequestSignature(
            "GTP Service QuotaReturn Request",
            "GTP QuotaReturn request. " + GTP_BASE_QuotaReturn_PROTOCOL_INFO+"5]",
            0,
            Integer.valueOf(5),
            "QuotaReturn");

	
	/**
	 * The payload names that getSignatureMetaData compares exactly, one for each signature.
	 */
	private static final String GTP_QMP_start = "QMPServiceAuthRequest";
	private static final String GTP_QMP_interim = "QMPServiceReAuthRequest";
	private static final String GTP_QMP_end = "QMPServiceStopRequest";
	private static final String GTP_QMP_userProfile = "QMPUserProfileRequest";
	private static final String GTP_QMP_quotaReturn = "QMPQuotaReturnRequest";
	
	/**
	 * One static holder is returned for every request, so it must not be changed per transaction.
	 */
	private static final SessionDataHolder sessionData = new SessionDataHolder(null, SessionOperationType.EVENT, 0);
	
	public GTPTransRequest (GTPRequestMessage message, GTPActivity ownerInitiator, String initiatorActivityName) {
		this.message = message;
		this.ownerInitiator = ownerInitiator;
		this.mInitiatorActivityName = initiatorActivityName;
		
	}

	@Override
	public GTPRequestMessage getData() {
		
		return this.message;
		
	}

	
	@Override
	public ServiceInitiator getInitiator() {
		
		return ownerInitiator;
	}


	
	/**
	 * The cast requires that processRequest has already stored a GTPDataTransferRequest on the
	 * message with setRequest. A payload name outside the five constants returns null.
	 */
	@Override
	public SignatureMetaData getSignatureMetaData() {		
		
		
		String messageName = ((GTPDataTransferRequest)message.getRequest()).getPacketPayload().getName();
		
		if(messageName.equals(GTP_QMP_start)){

			return REQ_SIGNATURE_GTP_START;
			
		} else if(messageName.equals(GTP_QMP_interim)){ 
			
			return REQ_SIGNATURE_GTP_INTERIM; 
		
		} else if(messageName.equals(GTP_QMP_end)){
			
			return REQ_SIGNATURE_GTP_STOP;
		
		} else if(messageName.equals(GTP_QMP_userProfile)){ 
			
			return REQ_SIGNATURE_GTP_UserProfile; 
		
		} else if(messageName.equals(GTP_QMP_quotaReturn)){ 
			
			return REQ_SIGNATURE_GTP_QuotaReturn;
		
		} else {
			
			return null;
			
		}		
		
	}

	
	/**
	 * Depends on getSignatureMetaData returning a signature, so this works only for the five known
	 * payload names; for example, QMPServiceStopRequest gives 3.
	 */
	@Override
	public Integer getIdentifier() {

		return getSignatureMetaData().getIdentifier();

	}

	@Override
	public SessionDataHolder getSessionData() {
		
		return sessionData;
		
	}

	@Override
	public String getInitiatorActivityName() {
		
		return mInitiatorActivityName;
	}

}
