package cmg.stdapp.wsfe.generalplugin;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Map;

/**
 * This class represents a communication request object for general SOAP requests
 * and a Request Session object at the same time
 */
public class GeneralRequest extends AbstractRequest implements RequestSession,Request {

    /** The session ID */
    private final Integer sessionID;

    /** The container map */
    public Map parameters;

    /** The container response */
    public MapEvent response;

    /** The state of the response */
    private short state;

    /** The owner of this request/session */
    public Object requestOriginator;

    /** The component typed owner of this request */
    private ServiceInitiator ownerInitator;

    /** The signature which is considered the ID of the class */
    public static final SignatureMetaData REQ_SIGNATURE_GENERALSOAP = new BasicRequestSignature("GeneralSoap",
            "General Soap request.", 100, Integer.valueOf(1), "Request");

    /**
     * Created on first use by getSessionData.
     */
    private SessionDataHolder sessionData = null;

    private String mInitiatorActivityName;
    /**
     * Set the callback object
     */
    public void setCallbackObject(Object callback) {
        // Only stored; nothing in this class reads it.
        requestOriginator = callback;
    }

    /**
     * Get the session identifier
     *
     * @return The id of this session
     */
    public Integer getSessionID() {
        // Fixed at construction and always in the range 1 to Integer.MAX_VALUE.
        return sessionID;
    }

    /** Constructor */
    public GeneralRequest() {
        // Draws the next value from the shared counter, so each request has its ID before it can
        // be registered as pending.
        sessionID = SessionHandler.getSessionID();
    }

    /**
     * Get the state of this session
     *
     * @return The current state of the session
     */
    public short getState(){
        // Stays 0 until GeneralPlugin.processAnswer matches a response to this session and sets it
        // to 1.
        return state;
    }

    /**
     * Set the response of the session
     *
     * @param ev Response as event
     */
    public void setResponse(MapEvent ev){
        response = ev;
    }

    /**
     * Get the response out of the session
     *
     * @return The uiEvent response
     */
    public MapEvent getResponse(){
        return response;
    }

    /**
     * Set the state of this session
     *
     * @param stateIn The state
     */
    public void setState(short stateIn){
        state = stateIn;
    }

    /**
     * Set the initiator of this reply.
     *
     * @param serviceInitiator The initiator
     */
    public void setInitiator(ServiceInitiator serviceInitiator) {
        ownerInitator = serviceInitiator;
    }

    /**
     * Get the initiator of this reply.
     * */
    public ServiceInitiator getInitiator() {
         return ownerInitator;
    }



    /**
     * Get the custom data that is used to populate message parameters.
     *
     * @return data
     */
    public Object getData() {
        return "";
    }

    /**
     * Gets the identifier if this class.
     * @return Returns the identifier of this class.
     */
    public Integer getIdentifier() {
        // Always the identifier of REQ_SIGNATURE_GENERALSOAP, which every instance shares.
        return getSignatureMetaData().getIdentifier();
    }

    /**
     * Gets the signature meta data for this class.
     * @return    Returns the current signature meta data.
     */
    public SignatureMetaData getSignatureMetaData() {
        return REQ_SIGNATURE_GENERALSOAP;
    }



    /**
     * Get the session data, created on first use
     *
     * @return The session data holder
     */
    public SessionDataHolder getSessionData() {
        if(null == sessionData) {
            // Keyed by the session ID as text, for example session 42 gives "42"; later calls
            // return this same holder.
            sessionData = new SessionDataHolder(sessionID.toString(),SessionOperationType.EVENT,0);
        }
        return sessionData;
    }


    /**
     * Returns the Activity short name for this class
     */
    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }

    /**
     * Sets the Activity short name for this class
     */
    public void setInitiatorActivityName(String shortName) {
        mInitiatorActivityName = shortName;
    }

}
