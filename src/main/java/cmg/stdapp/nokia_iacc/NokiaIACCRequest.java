/*
 * Carries one IACC operation through the processing engine as a request object. It holds the
 * initiating component, the activity name and the signature describing the operation. A public
 * state flag is set to STATE_FINISHED by the front end when a response is processed, so failure
 * and timeout handlers can tell whether an answer already arrived. The public data field is
 * returned unchanged by getData.
 */
package cmg.stdapp.nokia_iacc;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

public class NokiaIACCRequest extends AbstractRequest
{
    private final ServiceInitiator serviceInitiator;
    private final String mInitiatorActivityName;
    /**
     * Nokia IACC request signatures
     */
    public static final SignatureMetaData HASCREDIT_REQ_SIGNATURE = new BasicRequestSignature("hasCredit", "Credit query and reservation. ", 0, 1,
                                                                                              "Has_Credit");
    public static final SignatureMetaData CANCELRESERVATION_REQ_SIGNATURE = new BasicRequestSignature("cancelReservation", "Cancel a reservation. ", 0,
                                                                                                      2, "Cancel_Reservation");
    public static final SignatureMetaData COMMITRESERVATION_REQ_SIGNATURE = new BasicRequestSignature("commitReservation", "Commit a reservation. ", 0, 3,
                                                                                                      "Commit_Reservation");
    public static final SignatureMetaData ISSERVERUP_REQ_SIGNATURE = new BasicRequestSignature("isServerUp", "Check if prepaid system is up. ", 0, 4,
                                                                                               "Is_Server_Up");
    /**
     * state only moves from STATE_PENDING to STATE_FINISHED; Nokia_IACC_FE sets it in localProcess
     * and reads it in transactionFailed and transactionTimeout.
     */
    public static final short STATE_PENDING = 0;
    public static final short STATE_FINISHED = 1;
    public Object data;
    public short state = STATE_PENDING;
    private final SignatureMetaData metaData;
    private SessionDataHolder sessionData;

    /**
     * Nokia IACC request constructor
     * 
     * @param serviceInitiator
     * @param initiatorActivityName
     * @param meta
     */
    public NokiaIACCRequest(ServiceInitiator serviceInitiator, String initiatorActivityName, SignatureMetaData meta)
    {
        this.serviceInitiator = serviceInitiator;
        this.metaData = meta;
        this.mInitiatorActivityName = initiatorActivityName;
    }

    @Override
    public Object getData()
    {
        return this.data;
    }

    @Override
    public ServiceInitiator getInitiator()
    {
        return this.serviceInitiator;
    }

    /**
     * Always returns null; no session identifier is tracked.
     */
    public String getRequestSessionID()
    {
        return null;
    }

    @Override
    public SignatureMetaData getSignatureMetaData()
    {
        return metaData;
    }

    /**
     * Delegates to the signature metadata, so the identifier is whatever that signature object was
     * built with.
     */
    @Override
    public Integer getIdentifier()
    {
        return getSignatureMetaData().getIdentifier();
    }

    /**
     * Lazily builds an EVENT-type holder on the first call and returns that same instance on every
     * later call.
     */
    @Override
    public SessionDataHolder getSessionData()
    {
        if (null == sessionData)
        {
            sessionData = new SessionDataHolder(null, SessionOperationType.EVENT, 0);
        }
        return sessionData;
    }

    @Override
    public String getInitiatorActivityName()
    {
        return mInitiatorActivityName;
    }
}
