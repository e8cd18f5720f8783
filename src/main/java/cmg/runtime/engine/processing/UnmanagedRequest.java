/*
 * Describes a request that carries no payload and no session data. Every instance shares one
 * generic initiator and one fixed signature, and its numeric identifier is read from that
 * signature.
 */
package cmg.runtime.engine.processing;

import cmg.runtime.engine.session.SessionDataHolder;

public class UnmanagedRequest extends AbstractRequest {

    static class GenericInitiator implements ServiceInitiator{

        private static final String ID = "UNMANAGED";

        @Override
        public String getIdentifier() {
            return ID;
        }
    }

    /**
     * Static, so all unmanaged requests report the same initiator object.
     */
    private static final ServiceInitiator initiator = new GenericInitiator();

    private static final SignatureMetaData REQ_SIGNATURE = new BasicRequestSignature("Request",
            "Unmanaged request.",
            0,
            "Unmanaged_Request");

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public ServiceInitiator getInitiator()
    {
        return initiator;
    };

    @Override
    public SignatureMetaData getSignatureMetaData()
    {
        return REQ_SIGNATURE;
    };

    @Override
    public Integer getIdentifier() {
        return getSignatureMetaData().getIdentifier();
    }

    @Override
    public SessionDataHolder getSessionData()
    {
        return null;
    }

    /**
     * The activity name is the initiator's fixed identifier string rather than a real activity.
     */
    @Override
    public String getInitiatorActivityName() {
        return initiator.getIdentifier();
    }
}
