package cmg.stdapp.generic;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * This class represents the functionality of the Generic request. The event created inside corresponding activity
 * is set on the request with {@link #setData(MapEvent)}.
 */
public class GenericRequest extends AbstractRequest
{

    /**
     * The singleton request signature meta data for this activity.
     */
    public static final SignatureMetaData GENERIC_REQUEST = new BasicRequestSignature("genericRequest",
            "Incoming generic request", 100, Integer.valueOf(0), "Request");

    /**
     * The initiator of the request. This is a reference to an activity instance.
     */
    private final ServiceInitiator serviceInitiator;

    /**
     * A signature meta data associated with this request
     */
    private final SignatureMetaData signatureMetaData;

    /**
     * The event associated with this request
     */
    private MapEvent mapevent;

    /**
     * An identified for short living request sessions.
     */
    private final long requestID;

    /**
     * The name the activity as a string.
     */
    private final String mInitiatorActivityName;

    /**
     * Use always the session data holder associated with session type EVENT.
     */
    private static final SessionDataHolder sessionData = new SessionDataHolder(null, SessionOperationType.EVENT, 0);

    /**
     * Create GenericRequest instance.
     * 
     * @param serviceInitiator
     *            - the initiator of the request, a reference to an activity instance.
     * @param initiatorActivityName
     *            - the name of the initiating activity
     * @param signatureMetaData
     *            - the signature meta data.
     * @param requestID
     *            - the identifier of the request
     */
    public GenericRequest(final ServiceInitiator serviceInitiator, final String initiatorActivityName,
            final SignatureMetaData signatureMetaData, final long requestID)
    {

        // Every field except the event is fixed at construction.
        this.serviceInitiator = serviceInitiator;
        this.signatureMetaData = signatureMetaData;
        this.requestID = requestID;
        // Stored as given. Generic passes its short name.
        this.mInitiatorActivityName = initiatorActivityName;

    }

    /**
     * Set the event
     * 
     * @param mapevent
     *            to be set for the request
     */
    public void setData(final MapEvent mapevent)
    {
        // Generic calls this just before the transaction begins. Until then getData returns null.
        this.mapevent = mapevent;
    }

    /**
     * Get the data associated with the request
     * 
     * @return the {@link MapEvent} associated with the request
     */
    @Override
    public Object getData()
    {
        // Returned as Object: it is the MapEvent passed to setData, or null before that.
        return mapevent;
    }

    /**
     * Get the initiator of the request
     * 
     * @return the activity that initiated the request
     * @see cmg.runtime.engine.processing.Request#getInitiator()
     */
    @Override
    public ServiceInitiator getInitiator()
    {
        return serviceInitiator;
    }

    /**
     * Get the identifier of the signature associated with this request.
     * 
     * @return identifier from the signature meta data associated with this request
     * @see cmg.runtime.engine.processing.AbstractRequest#getIdentifier()
     */
    @Override
    public Integer getIdentifier()
    {
        // Comes from the signature, so all requests sharing a signature report the same value. It
        // is not the per-request id.
        return getSignatureMetaData().getIdentifier();
    }

    /**
     * Get the signature meta data associated with this request.
     * 
     * @return signature meta data associated with this request
     * @see cmg.runtime.engine.processing.AbstractRequest#getSignatureMetaData()
     */
    @Override
    public SignatureMetaData getSignatureMetaData()
    {
        return signatureMetaData;
    }

    /**
     * Return the request identifier as its request session identifier.
     * 
     * @return requestID as string
     */
    public String getRequestSessionID()
    {
        // Ids start near Long.MIN_VALUE, so this is usually negative. The first request gives
        // "-9223372036854775807".
        return Long.toString(requestID);
    }

    /**
     * Always return session data of type EVENT.
     * 
     * @see cmg.runtime.engine.processing.Request#getSessionData()
     */
    @Override
    public SessionDataHolder getSessionData()
    {
        // One static holder of type EVENT is returned for every request, so no per-request session
        // state is kept.
        return sessionData;
    }

    /**
     * Return the activity's name that initiated this request.
     * 
     * @return the name of the activity that initiated this request
     * @see cmg.runtime.engine.processing.Request#getInitiatorActivityName()
     */
    @Override
    public String getInitiatorActivityName()
    {
        // This is the name passed to the constructor, unchanged.
        return mInitiatorActivityName;
    }

}
