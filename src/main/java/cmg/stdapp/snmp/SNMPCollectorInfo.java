package cmg.stdapp.snmp;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.adventnet.snmp.beans.TrapEvent;

/**
 * Request that carries one received trap into the engine, together with the initiator and the
 * activity name that receives the result.
 */
public class SNMPCollectorInfo extends AbstractRequest {
    
    /** request signature as defined in the description for provisioning */
	public static final SignatureMetaData REQ_SIGNATURE_SNMP_REQUEST_STATE = new BasicRequestSignature(
			"Request", "SNMP request.[SNMP F-E = 1]", 50, Integer
					.valueOf(1), "Trap");
	
	private ServiceInitiator aServiceInitiator;
	
	private SessionDataHolder sessionData = null;
	private final String mInitiatorActivityName;
	
	private TrapEvent aTrapEvent;

    private final String networkElement;
	
	public SNMPCollectorInfo(TrapEvent data, ServiceInitiator parent,String initiatorActivityName) {
		aTrapEvent = data;
		aServiceInitiator = parent;
		mInitiatorActivityName = initiatorActivityName;
		// The remote host is captured once for message counting and may be null.
		networkElement = data.getRemoteHost();
	}
	
	/**
	 * This method is used to return the data related to this request.
	 */
	public TrapEvent getData() {
		return aTrapEvent;
	}
	
	
    /**
     * This method is used to return the service initiator whose one of the
     * requests is this.
     */
	public ServiceInitiator getInitiator() {
		return aServiceInitiator;
	}
	
    /**
     * This method is used to get the identifier value for this request.
     */
	public Integer getIdentifier() {
		// Taken from the one static signature, so every trap request reports the same identifier.
		return this.getSignatureMetaData().getIdentifier();
	}
	
    /**
     * This method is used to locate the appropriate theme for the request.
     * It is expected that appl designers define signatures for their requests
     * depending on the fe and be identifiers. AS APIs will use this signature's
     * metadata for locating the appropriate theme.
     */
	public SignatureMetaData getSignatureMetaData() {
		return REQ_SIGNATURE_SNMP_REQUEST_STATE;
	}

    /**
     * This method returns the session data holder.
     */
	public SessionDataHolder getSessionData() {
		if (null == sessionData) {
			// Keyed by the trap's request id as decimal text, so traps with equal request ids get
			// equal keys. The holder is created on first call and reused.
			sessionData = new SessionDataHolder(Integer.toString(aTrapEvent.getReqid()),
					SessionOperationType.EVENT, 0);
		}
		return sessionData;
	}
	
    /**
     * This method will be called by the activity server to get the initiators
     * activity name to which the result has to be sent when the request is 
     * completed.
     */
    public String getInitiatorActivityName() {
    	return mInitiatorActivityName;
    }

    /**
     * This method will return the NetworkElementInfo for this request. Used for
     * counting number of incoming and outgoing messages.
     * @return <code>NetworkElementInfo</code> for this request object.
     */
	public NetworkElementInfo getNetworkElementInfo() {
        // A null remote host is replaced by an empty string, so an element info is always
        // returned. SmsServerRequest returns null instead.
        final String networkElementInfo = networkElement == null ? "" : networkElement;
		return new NetworkElementInfoImpl(networkElementInfo);
	}
}
