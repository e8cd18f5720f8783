package cmg.stdapp.chargingproxy;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.util.tcpconnection.DestinationKey;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy.ChargingProxyAdaptorInfo;

/**
 * Request sent by Charging Proxy Adaptor
 */
public class ChargingProxyRequest extends AbstractRequest {

    /**
     * The owner of this request.
     */
    private final ServiceInitiator ownerInitator;

    /**
     * The name of the corresponding AA.
     */
    private final String mInitiatorActivityName;
    
    /**
     * SessionData for this request.
     */
    private static final SessionDataHolder sessionData = new
        SessionDataHolder(null, SessionOperationType.EVENT, 0);
    
    private DestinationKey remoteKey;
    private byte [] header;
    
    public DestinationKey getRemoteKey () {
        return remoteKey;
    }
    
    public byte [] getHeader () {
        return header;
    }
    
    /**
     * Constructor.
     *
     * @param initiator   A representation of the initiating service
     * @param initiatorActivityName   The Name of AA to use in context
     */
    public ChargingProxyRequest(ServiceInitiator initiator,
					  final String initiatorActivityName, final DestinationKey remoteKey, final byte [] header) {

    	ownerInitator = initiator;
    	mInitiatorActivityName = initiatorActivityName;
    	this.remoteKey = remoteKey;
    	this.header = header;
    }
    
    
    /**
     * Get the Initiator of this ChargingProxyRequest
     *
     * @return ServiceInitiator
     */
    public ServiceInitiator getInitiator() {
        return ownerInitator;
    }

    /**
     * Get the data for this ChargingProxyRequest.
     *
     * @return Object - the data, always an empty string
     */
    public Object getData() {
        return "";
    }

    /**
     * Get the op code for the request.
     *
     * @return Integer - the op code
     */
    public Integer getIdentifier() {
        return getSignatureMetaData().getIdentifier();
    }

    /**
     * SignatureMetaData Accessor.
     * @return MetaData
     */
    public SignatureMetaData getSignatureMetaData() {
        return ChargingProxyAdaptorInfo.REQ_SIGNATURE_CHARGINGPROXY;
    }

    /**
     * Get session data for this request.
     * @return Session Data
     */
    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    /**
     * Get initiator Activity name.
     * @return Activity name
     */
    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }
}
