package cmg.stdapp.wsfe.parlayx.requests;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * Base class for work with Parlay X payment data
 * 
 * 
 */
public class ParlayXRequest extends AbstractRequest {

    public int reservationID;

    /**
     * Keys are the ParlayX_* names added by the subclasses. A repeated key replaces the earlier
     * value, and null values are kept.
     */
    public final Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Stays empty for requests whose constructors never call setBillingText, such as the release
     * and GetAmount requests.
     */
    public String billingText = "";

    /**
     * The subclass constructors set at most one of user_id and end_user_id, and the other stays
     * null. Reservation-based requests set neither.
     */
    public EndUserIdentifier user_id;

    public URI end_user_id;

    public Integer sessionID;

    /**
     * Defaults to 0, which is also the ReserveAmount code. A request that never calls setOperation
     * cannot be told apart from ReserveAmount by this field.
     */
    public int operation;

    /**
     * Signature for basic Parlay X request.
     */
    public static final SignatureMetaData REQ_SIGNATURE_PARLAYX =
            new BasicRequestSignature("ParlayX", "ParlayX request.", 100, Integer.valueOf(1), "Request");

    /**
     * Provides common functionality of all parlay x requests.
     */
    public ParlayXRequest() {

    }

    /**
     * Sets billing text
     * 
     * @param text String
     */
    public void setBillingText(final String text) {
        this.billingText = text;
    }

    /**
     * Returns the billing text
     * 
     * @return billing text
     */
    public String getBillingText() {
        return billingText;
    }

    /**
     * Sets session id for the request.
     * 
     * @param id Integer id.
     */
    public void setSessionID(final Integer id) {
        this.sessionID = id;
    }

    /**
     * Gets the parameters for the parlay x request
     * 
     * @return map of parameters
     */
    public Map<String, Object> getParameters() {
        // Returns the live map, so changes made by the caller show up in the request.
        return parameters;
    }

    /**
     * Sets identifier
     * 
     * @param user EndUserIdentifier
     */
    public void setEndUserIdentifier(final EndUserIdentifier user) {
        this.user_id = user;
    }

    /**
     * Sets identifier
     * 
     * @param user URI
     */
    public void setEndUserIdentifier(final URI user) {
        this.end_user_id = user;
    }

    /**
     * This method is call to add parameters to this request.
     * 
     * @param key Parlay X parameter name.
     * @param value Parlay X parameter value.
     */
    public void addParameter(final String key, final Object value) {
        parameters.put(key, value);
    }

    /**
     * This method is call to set the request operation.
     * 
     * @param x operation code.
     */
    public void setOperation(final int x) {
        operation = x;
    }

    /**
     * Service initiator of this request.
     */
    private ServiceInitiator ownerInitator;

    /**
     * Initiator setter.
     * 
     * @param serviceInitiator caller service.
     */
    public void setInitiator(final ServiceInitiator serviceInitiator) {
        ownerInitator = serviceInitiator;
    }

    @Override
    public ServiceInitiator getInitiator() {
        return ownerInitator;
    }

    @Override
    public Object getData() {
        // Always an empty string; the request content lives in the public fields and the parameter
        // map.
        return "";
    }

    @Override
    public Integer getIdentifier() {
        // Every subclass shares REQ_SIGNATURE_PARLAYX, so all Parlay X requests report the same
        // identifier.
        return getSignatureMetaData().getIdentifier();
    }

    @Override
    public SignatureMetaData getSignatureMetaData() {
        return REQ_SIGNATURE_PARLAYX;
    }

    @Override
    public SessionDataHolder getSessionData() {
        // Without a session id, null is returned rather than an empty holder.
        if (null != sessionID) {
            // The id is passed as its decimal string, so 42 becomes "42".
            return new SessionDataHolder(sessionID.toString(), SessionOperationType.EVENT, 0);
        }
        return null;
    }

    /**
     * Name of the activity where request is created.
     */
    private String initiatorActivityName;

    /**
     * Method for setting initiator name.
     * 
     * @param initiatorName name of activity that created this request.
     */
    public void setInitiatorActivityName(final String initiatorName) {
        this.initiatorActivityName = initiatorName;
    }

    @Override
    public String getInitiatorActivityName() {
        return initiatorActivityName;
    }

}
