/*
 * Carries one RMI charging call through the engine, holding the ChargingRequestEvent, the
 * initiating service and activity name, the chosen signature and the client address, and returning
 * them through the AbstractRequest accessors. The five static signatures are the ones
 * PipsRmiCharging passes in and lists as supported, each with its own identifier from 1 to 5.
 */
package cmg.stdapp.rmicharging;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop.ChargingRequestEvent;

/**
 * The data structure for PIPS RMI request
 *
 */
public class PipsRmiRequest extends AbstractRequest {

    /**
     * The event
     */
    private final ChargingRequestEvent myRequestEvent;

    /**
     * The initiator service
     */
    private final ServiceInitiator si;
    /**
     * The signature for charge request
     */
    public static final SignatureMetaData CHARGE_REQUEST_SIGNATURE =
            new BasicRequestSignature("Charge",
            "Charge money from the account",
            0,
            Integer.valueOf(1),
            "Charge");

    /**
     * The signature for refund request
     */
    public static final SignatureMetaData REFUND_REQUEST_SIGNATURE =
            new BasicRequestSignature("Refund",
            "Refunds money from account",
            0,
            Integer.valueOf(2),
            "Refund");

    /**
     * The signature for check request
     */
    public static final SignatureMetaData CHECK_REQUEST_SIGNATURE =
            new BasicRequestSignature("Check",
            "Checks money from account",
            100,
            Integer.valueOf(3),
            "Check");

    /**
     * The signature for Event request
     */
    public static final SignatureMetaData EVENT_REQUEST_SIGNATURE =
            new BasicRequestSignature("Event",
            "Event request",
            100,
            Integer.valueOf(4),
            "Event");

    /**
     * The signature for rate request
     */
    public static final SignatureMetaData RATE_REQUEST_SIGNATURE =
            new BasicRequestSignature("Rate",
            "Rating request",
            50,
            Integer.valueOf(5),
            "Rate");

    /**
     * Stores the signature of this request
     */
    private final SignatureMetaData metaData;
    /**
     * The session data
     */
    private final SessionDataHolder sessionData;
    /**
     * The initiator activity name
     */
    private final String mInitiatorActivityName;
    /**
     * Remote address of the caller, used only to build the NetworkElementInfo.
     */
    private String clientAddress;

    /**
     * Constructor
     */
    public PipsRmiRequest(ChargingRequestEvent requestEvent, ServiceInitiator initiator, String initiatorActivityName, SignatureMetaData requestType, String remoteAddress) {
        myRequestEvent = requestEvent;
        si = initiator;
        mInitiatorActivityName = initiatorActivityName;
        metaData = requestType;
        // Session data is keyed on the subscriber ID already present on the event, so the event
        // must be filled before this constructor runs, as PipsRmiCharging does.
        sessionData = new SessionDataHolder(myRequestEvent.getSubscriberId(), SessionOperationType.EVENT, 0);
        clientAddress = remoteAddress;
    }

    public ServiceInitiator getInitiator() {
        return si;
    }

    public ChargingRequestEvent getEvent() {
        return myRequestEvent;
    }

    public Integer getIdentifier() {
        // Maps the signature name back to its static identifier: "Charge" gives 1, "Refund" 2,
        // "Check" 3, "Event" 4 and "Rate" 5; any other name gives -1.
        String name = getSignatureMetaData().getName();
        if (name.equals("Charge")) {
            return CHARGE_REQUEST_SIGNATURE.getIdentifier();
        } else if (name.equals("Refund")) {
            return REFUND_REQUEST_SIGNATURE.getIdentifier();
        } else if (name.equals("Check")) {
            return CHECK_REQUEST_SIGNATURE.getIdentifier();
        } else if (name.equals("Event")) {
            return EVENT_REQUEST_SIGNATURE.getIdentifier();
        } else if (name.equals("Rate")) {
            return RATE_REQUEST_SIGNATURE.getIdentifier();
        }
        return -1;
    }

    public Object getData() {
        // Returns the same event object as getEvent.
        return myRequestEvent;
    }

    public SignatureMetaData getSignatureMetaData() {
        return metaData;

    }

    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    public String getInitiatorActivityName() {
        return mInitiatorActivityName;
    }

    public NetworkElementInfo getNetworkElementInfo() {
        // A new NetworkElementInfoImpl is built from the client address on every call.
        return new NetworkElementInfoImpl(clientAddress);
    }
}
