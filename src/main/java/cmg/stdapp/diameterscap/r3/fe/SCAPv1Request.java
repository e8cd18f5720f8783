/*
 * Wraps one SCAP Diameter accounting request for the processing engine. The constructor reads the
 * Session-Id, Origin-Host, Accounting-Record-Type and Accounting-Record-Number AVPs once into a
 * session data holder, so an AVP read error makes the constructor throw AvpDataException. The
 * request signature, by contrast, is derived again from Accounting-Record-Type on each call.
 * getData hands back the wrapped DiameterRequest for building the answer.
 */
package cmg.stdapp.diameterscap.r3.fe;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.SCAPDiameterAdapterInfo;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/**
 * Implementation of the {@link cmg.runtime.engine.processing.Request} interface for SCAP Diameter messages.
 */
public class SCAPv1Request extends AbstractRequest {

    private final DiameterRequest request;
    private final SessionDataHolder sessionData;
    private final ServiceInitiator ownerInitator;
    private final String initiatorActivityName;

    /**
     * request must be assigned before createSessionData, which reads AVPs from it.
     */
    public SCAPv1Request(final DiameterRequest acr, final ServiceInitiator initiator,
            final String initiatorActivityName) throws AvpDataException {
        request = acr;
        ownerInitator = initiator;
        sessionData = createSessionData();
        this.initiatorActivityName = initiatorActivityName;
    }

    @Override
    public ServiceInitiator getInitiator() {
        return ownerInitator;
    }

    @Override
    public Integer getIdentifier() {
        // Returns -1 when the record type maps to no signature.
        final SignatureMetaData signatureMetaData = getSignatureMetaData();
        if (null != signatureMetaData) {
            return signatureMetaData.getIdentifier();
        }
        return -1;
    }

    @Override
    public SignatureMetaData getSignatureMetaData() {
        // Yields null for record types outside 1 to 4, for a missing AVP (read as -1), and when
        // the AVP data cannot be read.
        SignatureMetaData sig = null;
        try {
            int val = getAccountingRecordType();
            // Accounting-Record-Type: 1 event, 2 start, 3 interim, 4 stop
            switch (val) {
                case 1:
                    sig = SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT;
                    break;
                case 2:
                    sig = SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START;
                    break;
                case 3:
                    sig = SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM;
                    break;
                case 4:
                    sig = SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP;
                    break;
                default:
                    break;
            }
        } catch (AvpDataException e) {
            // return null
        }
        return sig;
    }

    /**
     * Returns -1 when the AVP is absent; callers treat that as no signature and an UNKNOWN
     * operation.
     */
    private int getAccountingRecordType() throws AvpDataException {
        // Accounting-Record-Type AVP
        final Avp avp = request.getAvp(480);
        if (avp != null) {
            return avp.getAsInt();
        }
        return -1;
    }

    @Override
    public SessionDataHolder getSessionData() {
        return sessionData;
    }

    /**
     * Builds the session holder from id, operation type and record number. For example, record
     * type 4 with record number 7 gives operation END and number 7. A missing record number gives
     * -1, and a missing Session-Id gives a null id.
     */
    private SessionDataHolder createSessionData() throws AvpDataException {
        final String id = getSessionId();
        // Origin-Host AVP, empty when absent
        final Avp hostAvp = request.getAvp(264);
        final String host = (hostAvp != null) ? hostAvp.getAsUTF8String() : "";

        SessionOperationType result = SessionOperationType.UNKNOWN;
        // Accounting-Record-Type: 1 event, 2 start, 3 interim, 4 stop
        switch (getAccountingRecordType()) {
            case 1:
                result = SessionOperationType.EVENT;
                break;
            case 2:
                result = SessionOperationType.BEGIN;
                break;
            case 3:
                result = SessionOperationType.CONTINUE;
                break;
            case 4:
                result = SessionOperationType.END;
                break;
            default:
                break;
        }

        final SessionDataHolder data = new SessionDataHolder(id, result, getAccountingRecordNumber());
        // session from a specific host.
        data.setOriginHost(host);
        return data;
    }

    private int getAccountingRecordNumber() throws AvpDataException {
        // Accounting-Record-Number AVP
        final Avp avp = request.getAvp(485);
        if (avp != null) {
            return avp.getAsInt();
        }
        return -1;
    }

    private String getSessionId() throws AvpDataException {
        // Session-Id AVP
        final Avp avp = request.getAvp(263);
        if (null != avp) {
            return avp.getAsUTF8String();
        }
        return null;
    }

    @Override
    public String getInitiatorActivityName() {
        return initiatorActivityName;
    }

    /**
     * Returns the wrapped DiameterRequest, which the front end casts back when it builds the
     * answer.
     */
    @Override
    public Object getData() {
        return request;
    }
}
