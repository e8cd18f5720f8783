/*
 * The engine reads the parameter map as the transaction's data, and the workflow writes its answer
 * into the same map. The state field is shared between the thread that sets it and the thread that
 * reads it. The constructor reads the thread's network element, so setNetworkElement must run
 * earlier on the same thread. The session data is built from the request id on first use, so
 * setMyRequestID must be called before that.
 */
package cmg.stdapp.webservices.frontend.request;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import java.util.HashMap;

/**
 * One call of a web service to its front end: the call's parameters, which become the map
 * event of its transaction and hold the workflow's answer when it is done, and its state.
 */
public class WebServiceRequest extends AbstractRequest {

	/**
	 * getIdentifier returns this signature's identifier, 1.
	 */
	public static final SignatureMetaData REQ_SIGNATURE_WEBSERVICES = new BasicRequestSignature("WSFE Request",
			"Web Services F-E request.", 1, "WSFE_Request");

	public enum RequestState {
		PENDING, FINISHED, FAILED, TIMEDOUT, CONGESTION
	}

	/**
	 * The remote address of the call that the servlet thread is serving, set by
	 * WebServiceContextFilter before the web service runs.
	 */
	private static final ThreadLocal<String> networkElement = new ThreadLocal<String>();

	private final HashMap<String, Object> myParameters;

	private final ServiceInitiator myInitiator;

	private final String myInitiatorActivityName;

	private final String myNetworkElement;

	private Long myRequestID;

	/**
	 * Volatile, so a state written by one thread is seen by another thread reading it.
	 */
	private volatile RequestState myState = RequestState.PENDING;

	private SessionDataHolder mySessionData;

	public WebServiceRequest(HashMap<String, Object> aParameters, ServiceInitiator anInitiator, String anInitiatorActivityName) {
		// A null map becomes an empty one, so getData never returns null; otherwise the caller's
		// map itself is held, and answers written into it are visible to the caller.
		myParameters = aParameters == null ? new HashMap<String, Object>() : aParameters;
		myInitiator = anInitiator;
		myInitiatorActivityName = anInitiatorActivityName;
		// Captured once at construction; a thread that never set it gives null here.
		myNetworkElement = networkElement.get();
	}

	public static void setNetworkElement(String aRemoteAddress) {
		networkElement.set(aRemoteAddress);
	}

	public HashMap<String, Object> getMyParameters() {
		return myParameters;
	}

	public Long getRequestID() {
		return myRequestID;
	}

	public void setMyRequestID(long aRequestID) {
		myRequestID = Long.valueOf(aRequestID);
	}

	public RequestState getState() {
		return myState;
	}

	public void setState(RequestState aState) {
		myState = aState;
	}

	@Override
	public HashMap<String, Object> getData() {
		return myParameters;
	}

	@Override
	public ServiceInitiator getInitiator() {
		return myInitiator;
	}

	@Override
	public SignatureMetaData getSignatureMetaData() {
		return REQ_SIGNATURE_WEBSERVICES;
	}

	@Override
	public Integer getIdentifier() {
		return getSignatureMetaData().getIdentifier();
	}

	@Override
	public SessionDataHolder getSessionData() {
		if (mySessionData == null) {
			// Built once; if no request id is set yet, the key is the text "null".
			mySessionData = new SessionDataHolder(String.valueOf(myRequestID), SessionOperationType.EVENT, 0);
		}
		return mySessionData;
	}

	@Override
	public String getInitiatorActivityName() {
		return myInitiatorActivityName;
	}

	@Override
	public NetworkElementInfo getNetworkElementInfo() {
		// No remote address gives an empty name rather than null.
		return new NetworkElementInfoImpl(myNetworkElement == null ? "" : myNetworkElement);
	}
}
