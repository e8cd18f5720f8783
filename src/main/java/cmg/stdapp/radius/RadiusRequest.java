/*
 * Wraps one received RADIUS request/response pair as an engine request, along with the service
 * initiator and initiator activity name it arrived with. The request packet's code decides which
 * of two shared signature constants describes the request, and the identifier is read from that
 * signature. Every instance returns the same static event session holder. Network element info is
 * rebuilt from the pair's host address on each call.
 */
package cmg.stdapp.radius;

import cmg.protocols.radius.RadiusPacket;
import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

public class RadiusRequest extends AbstractRequest {

    private static final String RADIUS_PROTOCOL_ACCOUNTING_INFO = "[Code=4]";
    private static final String RADIUS_PROTOCOL_ACCESS_INFO = "[Code=1]";

    // Provision the different signature types supported.
    public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING =
            new BasicRequestSignature("Accounting", "Accounting request. " + RADIUS_PROTOCOL_ACCOUNTING_INFO, 100, 1, "Request_Accounting");
    /**
     * getSignatureMetaData returns these two static instances themselves rather than new objects.
     * So every access request shares one signature object, and every accounting request shares the
     * other.
     */
    public final static SignatureMetaData REQ_SIGNATURE_ACCESS =
            new BasicRequestSignature("Access", "Access request. " + RADIUS_PROTOCOL_ACCESS_INFO, 50, 2, "Request_Access");

    // Store the request parameters
    private final RRPair myData;
    private final ServiceInitiator ownerInitator;
    private final String mInitiatorActivityName;

    // Shared event session data, initialized once for all requests
    private final static SessionDataHolder sessionData =
                                new SessionDataHolder(null, SessionOperationType.EVENT,0);

    /**
     * Constructor that takes a request/response pair holding the request packet.
     */
    public RadiusRequest(RRPair aRequestPacket, ServiceInitiator anServiceInitiator, String initiatorActivityName) {
        // All three fields are final and set only here, so a request never changes after it is
        // built.
        myData = aRequestPacket;
        ownerInitator = anServiceInitiator;
        mInitiatorActivityName = initiatorActivityName;
    }


    public ServiceInitiator getInitiator() {
        return ownerInitator;
    }

    public Integer getIdentifier() {
        return getSignatureMetaData().getIdentifier();
    }

    public RRPair getData() {
        return myData;
    }

    public SignatureMetaData getSignatureMetaData() {

        // Access-request code maps to the Access signature and accounting-request code to the
        // Accounting signature. Any other code returns null. getIdentifier dereferences this
        // result directly.
        if (myData.getRequestPacket().getCode()==RadiusPacket.CODE_ACCESS_REQUEST) return REQ_SIGNATURE_ACCESS;
        if (myData.getRequestPacket().getCode()==RadiusPacket.CODE_ACCOUNTING_REQUEST) return REQ_SIGNATURE_ACCOUNTING;

        return null;
    }

    /**
     * Built once with a null first argument, the EVENT operation type and 0. It is returned
     * unchanged for all requests.
     */
    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }

    public NetworkElementInfo getNetworkElementInfo() {
        // A new NetworkElementInfoImpl is made on each call from the host's address string.
        return new NetworkElementInfoImpl(myData.getHost().getHostAddress());
    }

}
