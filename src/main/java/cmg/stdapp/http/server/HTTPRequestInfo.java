package cmg.stdapp.http.server;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import javax.servlet.http.HttpServletRequest;

/**
 * This class manages the ServiceRequest between Http front end and the component that uses it.
 * This class also provides the component with the HTTP Request.
 */
public class HTTPRequestInfo extends AbstractRequest {

    /**
     * Every instance returns this one shared signature, so a change here changes the identifier
     * and metadata of every HTTP request.
     */
    public static final SignatureMetaData REQ_SIGNATURE_REQUEST_STATE = new BasicRequestSignature("HTTP Request", "HTTP F-E request. [HTTP F-E = " + 1 + "]", 50, 1, "Request");

    private final HttpServletRequest aHttpRequest;
    private final ServiceInitiator ownerInitator;
    private final String sessionId;
    private final String mInitiatorActivityName;
    private SessionDataHolder sessionData;
    private final String networkElement;

    /**
     * Constructor for an HTTP Request.
     * 
     * @param aHttpRequest
     *            The actual http request.
     * @param initator
     *            This object (for callback purposes in this context)
     * @param initiatorActivityName
     *            The short name of the activity sending the request
     */
    public HTTPRequestInfo(final HttpServletRequest aHttpRequest, final ServiceInitiator initator, final String initiatorActivityName) {
        this.aHttpRequest = aHttpRequest;
        ownerInitator = initator;
        // getSession() creates a servlet session when none exists, so every request gets an id.
        // The id is kept so getSessionData can use it later without the request.
        sessionId = this.aHttpRequest.getSession().getId();
        mInitiatorActivityName = initiatorActivityName;
        // The remote address is read once here and may be null. getNetworkElementInfo turns null
        // into an empty string.
        networkElement = aHttpRequest.getRemoteAddr();

    }

    /**
     * Returns the current HttpServletRequest object.
     * {@inheritDoc}
     */
    @Override
    public HttpServletRequest getData() {
        return aHttpRequest;
    }

    /**
     * Returns the ServiceInitiator.
     * {@inheritDoc}
     */
    @Override
    public ServiceInitiator getInitiator() {
        return ownerInitator;
    }

    /**
     * A convenience method for retrieving the identifier of the Request without having to ask for the actual SignatureMetaData.
     * {@inheritDoc}
     */
    @Override
    public Integer getIdentifier() {
        return getSignatureMetaData().getIdentifier();
    }

    /**
     * Returns the MetaData for the Request.
     * {@inheritDoc}
     */
    @Override
    public SignatureMetaData getSignatureMetaData() {
        return REQ_SIGNATURE_REQUEST_STATE;
    }

    /**
     * The sessionData associated with the EventRequest used for accounting/statistics purposes, this method should never return null.
     * {@inheritDoc}
     */
    @Override
    public SessionDataHolder getSessionData() {
        // The holder is built on the first call and the same one is returned after that. It is
        // never null, has type EVENT and 0 as its last argument.
        if (sessionData == null) {
            sessionData = new SessionDataHolder(sessionId, SessionOperationType.EVENT, 0);
        }
        return sessionData;
    }

    /**
     * Retrieve the local name of the activity which initiated the event.
     * @return the name of the initiating activity
     */
    @Override
    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }

    /**
     * Retrieve the object representing the Network Element from which the event originates.
     * This current implementation only returns a NetworkElementInfoImpl representing the
     * network element info contained within a field.
     * @return NetworkElementInfoImpl from HttpServletRequest.getRemoteAddr().
     */
    @Override
    public NetworkElementInfo getNetworkElementInfo() {
        // A new NetworkElementInfoImpl is built on each call, and a null address becomes "".
        String networkElementInfo = (networkElement == null) ? "" : networkElement;
        return new NetworkElementInfoImpl(networkElementInfo);
    }

}
