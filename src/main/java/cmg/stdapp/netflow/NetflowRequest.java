/*
 * Represents one NetFlow request handed to the processing engine. It carries the initiator,
 * activity name and sender address given at construction. It reports one fixed signature shared by
 * all instances, and one static event-type session holder. getData always returns an empty string.
 */
package cmg.stdapp.netflow;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

public class NetflowRequest extends AbstractRequest {

    /**
     * getIdentifier reads its value from this shared signature rather than storing one per
     * request.
     */
    public static final SignatureMetaData REQ_SIGNATURE_NETFLOW = new BasicRequestSignature(
            "Request", "Netflow request. ", 100, Integer.valueOf(1), "Request");

    private final ServiceInitiator ownerInitator;

    private final String mInitiatorActivityName;

    private String remoteAddress;

    /**
     * Static, so every request returns the same holder, with a null first argument, EVENT
     * operation type and 0.
     */
    private static final SessionDataHolder sessionData = new SessionDataHolder(
            null, SessionOperationType.EVENT, 0);

    public NetflowRequest(final ServiceInitiator initiator,
            final String initiatorActivityName, String address) {
        this.ownerInitator = initiator;
        this.mInitiatorActivityName = initiatorActivityName;
        remoteAddress = address;
    }

    @Override
    public ServiceInitiator getInitiator() {
        return ownerInitator;
    }

    @Override
    public Object getData() {
        return "";
    }

    @Override
    public Integer getIdentifier() {
        return getSignatureMetaData().getIdentifier();
    }

    @Override
    public SignatureMetaData getSignatureMetaData() {
        return REQ_SIGNATURE_NETFLOW;
    }

    @Override
    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    @Override
    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }

    @Override
    public NetworkElementInfo getNetworkElementInfo() {
        // Builds a new info object on each call from the address given to the constructor.
        return new NetworkElementInfoImpl(this.remoteAddress);

    }
}
