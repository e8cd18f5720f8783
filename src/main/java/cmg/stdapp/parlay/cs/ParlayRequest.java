/*
 * Models one incoming charging-session request for the processing engine. A fixed set of static
 * signatures names every supported operation, and each instance pairs one of them with the
 * initiator, the initiator's activity name, a per-session data holder and the client's IP address.
 * The constructor fixes all of these. The event payload is attached afterwards through setData and
 * read back through getData, so it is null until setData runs. The request's identifier is not
 * stored but taken from its signature, and listSupportedSignatures returns the same eighteen
 * constants as one list.
 */
package cmg.stdapp.parlay.cs;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Arrays;
import java.util.Collection;

/**
 *
 * Represents a parlay request.
 * Extends AbstractRequest.
 *
 * @see AbstractRequest
 */
public class ParlayRequest extends AbstractRequest {

    /**
     * Each signature carries its name twice, a description, a number that is 100 for the two
     * session-creating signatures and 0 for the rest, and an integer identifier. The identifiers
     * here are all distinct and run from 0 to 21, with 4, 5, 8 and 9 unused. Keep a new one
     * distinct so that getIdentifier still tells signatures apart.
     */
    public static final SignatureMetaData ACTION_CREATE_SESSION = new BasicRequestSignature("createChargingSession", "Creates a session", 100, Integer.valueOf(16), "createChargingSession");
    public static final SignatureMetaData ACTION_CREATE_SPLIT_SESSION = new BasicRequestSignature("createChargingSplitSession", "Creates a splitsession", 100, Integer.valueOf(17), "createChargingSplitSession");
    public static final SignatureMetaData ACTION_CREDIT_AMOUNT = new BasicRequestSignature("creditAmountReq", "Credits an amount towards the reservation associated with the session.", 0, Integer.valueOf(6), "creditAmountReq");
    public static final SignatureMetaData ACTION_CREDIT_UNITS = new BasicRequestSignature("creditUnitReq", "Credits a volume of application usage towards the reservation associated with the session.", 0, Integer.valueOf(7), "creditUnitReq");
    public static final SignatureMetaData ACTION_DEBIT_AMOUNT = new BasicRequestSignature("debitAmountReq", "Debits an amount towards the reservation associated with the session.", 0, Integer.valueOf(2), "debitAmountReq");
    public static final SignatureMetaData ACTION_DEBIT_UNITS = new BasicRequestSignature("debitUnitReq", "Debits a volume of application usage towards the reservation associated with the session.", 0, Integer.valueOf(3), "debitUnitReq");
    public static final SignatureMetaData ACTION_DIRECT_CREDIT_AMOUNT = new BasicRequestSignature("directCreditAmountReq", "Directly credits an amount towards the user.", 0, Integer.valueOf(18), "directCreditAmountReq");
    public static final SignatureMetaData ACTION_DIRECT_CREDIT_UNITS = new BasicRequestSignature("directCreditUnitReq", "Directly credits a volume of application usage towards the user.", 0, Integer.valueOf(19), "directCreditUnitReq");
    public static final SignatureMetaData ACTION_DIRECT_DEBIT_AMOUNT = new BasicRequestSignature("directDebitAmountReq", "Directly debits an amount towards the user.", 0, Integer.valueOf(20), "directDebitAmountReq");
    public static final SignatureMetaData ACTION_DIRECT_DEBIT_UNITS = new BasicRequestSignature("directDebitUnitReq", "Directly debits a volume of application usage towards the user.", 0, Integer.valueOf(21), "directDebitUnitReq");
    public static final SignatureMetaData ACTION_LIFETIME_EXTEND = new BasicRequestSignature("extendLifeTimeReq", "Requests the lifetime of the reservation to be extended.", 0, Integer.valueOf(12), "extendLifeTimeReq");
    public static final SignatureMetaData ACTION_GET_AMOUNT_LEFT = new BasicRequestSignature("getAmountLeft", "Requests for the remaining amount of the reservation.", 0, Integer.valueOf(14), "getAmountLeft");
    public static final SignatureMetaData ACTION_LIFETIME_LEFT = new BasicRequestSignature("getLifeTimeLeft", "Requests for the remaining lifetime of the reservation.", 0, Integer.valueOf(13), "getLifeTimeLeft");
    public static final SignatureMetaData ACTION_GET_UNIT_LEFT = new BasicRequestSignature("getUnitLeft", "Requests for the remaining amount of the reservation.", 0, Integer.valueOf(15), "getUnitLeft");
    public static final SignatureMetaData ACTION_RATE = new BasicRequestSignature("rateReq", "Rates an item by the charging service.", 0, Integer.valueOf(11), "rateReq");
    public static final SignatureMetaData ACTION_RELEASE = new BasicRequestSignature("release", "Releases the session, no operations can be done towards this session anymore (not even retries).", 0, Integer.valueOf(10), "release");
    /**
     * Identifiers 0 and 1 of the two reserve signatures are the same numbers that
     * ParlayTransactionQueue's responder looks for in an event's ParlayAction parameter before it
     * calls setDoNotReserveTimeOut on the charging session. Keep the two in step when renumbering.
     */
    public static final SignatureMetaData ACTION_RESERVE_AMOUNT = new BasicRequestSignature("reserveAmountReq", "Reserves an amount of money for services to be delivered to a user. It is also possible to enlarge the existing amount reserveration by invoking this action.", 0, Integer.valueOf(0), "reserveAmountReq");
    public static final SignatureMetaData ACTION_RESERVE_UNITS = new BasicRequestSignature("reserveUnitReq", "Reserves volumes of application ", 0, Integer.valueOf(1), "reserveUnitReq");
    private final ServiceInitiator serviceInitiator;
    private final SignatureMetaData signatureMetaData;
    /**
     * The only mutable field: it stays null until setData is called, and getData returns whatever
     * was last set.
     */
    private MapEvent mapevent;
    private final SessionDataHolder sessionData;
    private final String mInitiatorActivityName;
    private final String clientIpAddress;

    /**
     * Instantiates a new request.
     *
     * @param aServiceInitiator the service initiator
     * @param initiatorActivityName the activity name of the initiator
     * @param signatureMetaData the signature meta data
     * @param anIdentifier the session identifier
     * @param clientAddress the ip address of a client which sent request
     */
    public ParlayRequest(ServiceInitiator aServiceInitiator, String initiatorActivityName, SignatureMetaData signatureMetaData, int anIdentifier, String clientAddress) {
        // Every field except the event is final and assigned only here; none of the arguments is
        // checked for null.
        this.serviceInitiator = aServiceInitiator;
        this.signatureMetaData = signatureMetaData;
        // The numeric session identifier is stored as its decimal string, so 42 becomes "42", and
        // every request is tagged as an EVENT operation with 0 as the third argument.
        this.sessionData = new SessionDataHolder(Integer.toString(anIdentifier), SessionOperationType.EVENT, 0);
        this.mInitiatorActivityName = initiatorActivityName;
        this.clientIpAddress = clientAddress;
    }

    /**
     * Sets the data.
     *
     * @param aEvent the new data
     */
    public void setData(MapEvent aEvent) {
        // Replaces any earlier event; passing null clears it, after which getData returns null
        // again.
        this.mapevent = aEvent;

    }

    /* (non-Javadoc)
     * @see cmg.runtime.engine.processing.Request#getData()
     */
    @Override
    public Object getData() {
        return mapevent;
    }

    /* (non-Javadoc)
     * @see cmg.runtime.engine.processing.Request#getInitiator()
     */
    @Override
    public ServiceInitiator getInitiator() {
        return serviceInitiator;
    }

    /**
     * @return the request identifier (same as signatureMetaData Identifier)
     */
    @Override
    public Integer getIdentifier() {
        // Delegates to the signature, so a request built with ACTION_RELEASE reports 10 whatever
        // session identifier was passed to the constructor.
        return getSignatureMetaData().getIdentifier();
    }

    /* (non-Javadoc)
     * @see cmg.runtime.engine.processing.Request#getSignatureMetaData()
     */
    @Override
    public SignatureMetaData getSignatureMetaData() {
        return signatureMetaData;
    }

    /* (non-Javadoc)
     * @see cmg.runtime.engine.processing.Request#getSessionData()
     */
    @Override
    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    /**
     * Returns a list of all signatures supported by this application server.
     *
     * @return list of all supported signatures
     */
    public static Collection<SignatureMetaData> listSupportedSignatures() {
        // Builds a new fixed-size list over a fresh array on each call, holding all eighteen
        // constants above in declaration order. Callers cannot add or remove entries, and a
        // signature declared above but left out of this array is not reported.
        return Arrays.asList(new SignatureMetaData[]{ACTION_CREATE_SESSION,
                    ACTION_CREATE_SPLIT_SESSION,
                    ACTION_CREDIT_AMOUNT,
                    ACTION_CREDIT_UNITS,
                    ACTION_DEBIT_AMOUNT,
                    ACTION_DEBIT_UNITS,
                    ACTION_DIRECT_CREDIT_AMOUNT,
                    ACTION_DIRECT_CREDIT_UNITS,
                    ACTION_DIRECT_DEBIT_AMOUNT,
                    ACTION_DIRECT_DEBIT_UNITS,
                    ACTION_LIFETIME_EXTEND,
                    ACTION_GET_AMOUNT_LEFT,
                    ACTION_LIFETIME_LEFT,
                    ACTION_GET_UNIT_LEFT,
                    ACTION_RATE,
                    ACTION_RELEASE,
                    ACTION_RESERVE_AMOUNT,
                    ACTION_RESERVE_UNITS});
    }

    /**
     * @return the activity name for the initiator
     */
    @Override
    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }

    /**
     * (non-Javadoc)
     * @see Request getNetworkElementInfo()
     */
    @Override
    public NetworkElementInfo getNetworkElementInfo() {
        // A new NetworkElementInfoImpl is created on every call from the address given at
        // construction, so two calls return distinct objects carrying the same address.
        return new NetworkElementInfoImpl(clientIpAddress);
    }
}
