/*
 * Wraps the MapEvent built from an incoming RPC message into the request object that the front end
 * hands to the PSM framework when it creates a transaction. Every instance reports the same
 * signature and session data, so requests differ only in their initiator, event and initiator
 * name.
 */
package cmg.stdapp.rpcfe;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * RPCRequest implementation. Holds on to implementation details of Request interface required by PSM framework.
 */
public class RPCRequest extends AbstractRequest {

    private final ServiceInitiator si;
    private final MapEvent mapEvent;
    private final String mInitiatorActivityName;
    /**
     * Shared by all requests and also listed by the front end as its only supported signature.
     */
    public static final SignatureMetaData REQ_SIGNATURE_RPC_FE = new BasicRequestSignature("RPC Request", "RPC Request. ", 50, Integer.valueOf(1), "Request");
    /**
     * One static holder serves every request, so no per-request session state is kept here.
     */
    private static final SessionDataHolder sessionData = new SessionDataHolder("N/A", SessionOperationType.EVENT, 0);    
    /**
     * Constructs a new request object
     *
     * @param initiator initiating service
     * @param initiatorActivityName initiatorActivityName
     * @param mapEvent Eventdata in Map format
     * 
     */
    public RPCRequest(ServiceInitiator initiator, String initiatorActivityName, MapEvent mapEvent) {
        this.si = initiator;
        this.mapEvent = mapEvent;
        mInitiatorActivityName = initiatorActivityName;
    }

    @Override
    public ServiceInitiator getInitiator() {
        return si;
    }

    @Override
    public Object getData() {
        return mapEvent;
    }

    @Override
    public Integer getIdentifier() {
        // Derived from the shared signature, so every RPCRequest reports the same identifier.
        return getSignatureMetaData().getIdentifier();
    }

    @Override
    public SignatureMetaData getSignatureMetaData() {
        return REQ_SIGNATURE_RPC_FE;
    }
    
    public String getRequestSessionID() {
        // Read from the event on each call rather than cached, so it returns whatever requestID
        // the front end has added by then.
        return (String)mapEvent.getParameter("requestID");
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
