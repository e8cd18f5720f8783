package cmg.stdapp.airnable;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.stdapp.airnable.protocol.Message;

/**
 *
 * The request class for the CMG-transaction system.
 *
 */
public class Airnable_Prepaid_FE_Request extends AbstractRequest {

    /**
     * Appended to the Invoke signature's description text.
     */
    private static final String AIRNABLE_PROTOCOL_INVOKE_INFO = "[code=0]";
    /**
     * The signature meta data for the invoke requests.
     */
    public static final SignatureMetaData REQ_SIGNATURE_INVOKE = new BasicRequestSignature("Invoke",
            "Invoke request. " + AIRNABLE_PROTOCOL_INVOKE_INFO, 100, Integer.valueOf(1), "Request");
    /**
     * The protocol message carried by this request.
     */
    private final Message message;
    /**
     * The object which initiated the transaction
     */
    private final ServiceInitiator ownerInitiator;
    /**
     * The name of the initiating activity.
     */
    private final String initiatorActivityName;
    /**
     * The session data.
     */
    private static final SessionDataHolder sessionData = new SessionDataHolder("N/A", SessionOperationType.EVENT, 0);

    /**
     * Constructor for the request.
     *
     * @param initiator
     *            - The initiator of the service.
     * @param initiatorActivityName
     *            - The name of the initiator activity.
     * @param message
     *            - The input <code>message</code>
     */
    public Airnable_Prepaid_FE_Request(ServiceInitiator initiator, String initiatorActivityName, Message message) {
        this.message = message;
        this.ownerInitiator = initiator;
        this.initiatorActivityName = initiatorActivityName;
    }

    /**
     * Returns the initiator of the transaction.
     */
    @Override
    public ServiceInitiator getInitiator() {
        return ownerInitiator;
    }

    @Override
    public Integer getIdentifier() {
        // Dereferences the signature, so this requires a message of type 0.
        return getSignatureMetaData().getIdentifier();
    }

    @Override
    public Message getData() {
        return message;
    }

    @Override
    public SignatureMetaData getSignatureMetaData() {
        // Only message type 0 has a signature; every other type gets null.
        if (message.getMessageType() == 0) {
            return REQ_SIGNATURE_INVOKE;
        }
        return null;
    }

    public String getRequestSessionID() {
        // These requests carry no session id.
        return null;
    }

    @Override
    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    @Override
    public String getInitiatorActivityName() {
        return initiatorActivityName;
    }
}
