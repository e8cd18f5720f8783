package cmg.stdapp.diameter.frontend;

import cmg.stdapp.diameter.common.DccSpecificImpl;
import cmg.stdapp.diameter.common.DiameterVariant;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.MessageValidationException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads origin AVPs from incoming requests and builds error answers that echo request AVPs in the
 * Diameter variant's layout.
 */
public class MessageValidator {

    private final DiameterVariant diamImpl;
    private final Logger myLogger;

    /**
     * <p>Constructor.</p>
     * <p></p>
     * @param specDiamImpl Variant class for each variation of diameter implementation for eg., Ro Interface 
     * @param logger Logger to aid debugging 
     */
    public MessageValidator(final DiameterVariant specDiamImpl, final Logger logger) {
        this.myLogger = logger;
        this.diamImpl = specDiamImpl;
    }

    /**
     * <p>Get Origin host from AVP.</p>
     * <p></p>
     * @param diameterRequest Diameter Request containing information of the event
     * @return Origin Host as string
     * @throws MessageValidationException Diameter event validation failed
     */
    public String getOriginHost(final DiameterRequest diameterRequest) throws MessageValidationException {
        try {
            // Any failure, including a missing AVP, becomes a 5005 answer naming AVP 264 as
            // failed.
            return diameterRequest.getAvp(264).getAsUTF8String();
        } catch (Exception e) {
            throw new MessageValidationException(createErrorAnswer(diameterRequest, 5005L, new Avp(264)), "Unable to read the 'Origin-Host'. Quit processing this event and return error: " + e.getMessage(), e);            
        }
    }

    /**
     * @param diameterRequest Diameter Request containing information of the event
     * @return Origin State Id as integer
     */
    public int getOriginStateId(final DiameterRequest diameterRequest) {
        // Returns -1 when the AVP is absent or unreadable. OriginStateIdList ignores values of 1
        // or less, so -1 turns off restart detection for this request.
        final Avp avp = diameterRequest.getAvp(278);
        if (avp == null) {
            if (this.myLogger.isLoggable(Level.FINER)) {
                this.myLogger.finer("Origin-State-Id AVP not present, ignore this feature");
            }
            return -1;
        }

        try {
            return avp.getAsInt();
        } catch (final AvpDataException e) {
            this.myLogger.warning("Unable to read Origin-State-Id value, ignore this feature. " + avp.toString());
            return -1;
        }
    }

    /**
     * <p>Create Error Response to Diameter Request.</p>
     * @param diameterRequest Diameter Request containing information of the event
     * @param diameterErrorCode Diameter Error Code for which the error answer is to be created 
     * @param failedAvp AVP causing the error
     * @return Diameter Answer for the incoming request
     */
    public DiameterAnswer createErrorAnswer(final DiameterRequest diameterRequest, final long diameterErrorCode, final Avp failedAvp) {
        // Passing 0 stops the other overload from adding a failed AVP, so only the caller's AVP is
        // reported.
        final DiameterAnswer diameterAnswer = createErrorAnswer(diameterRequest, diameterErrorCode, 0);
        diameterAnswer.addFailedAvp(failedAvp);
        return diameterAnswer;
    }

    /**
     * <p>Create Error Response to Diameter Request.</p>
     * Creates a Diameter Answer with the supplied RC value.<br>
     * Also adds the "Session ID", AVP provided in request and "Failed AVP" in the answer
     * @param diameterRequest Diameter request object to be used to create DiameterAnswer
     * @param diameterErrorCode Diameter Error code to be set in Result Code AVP.
     * @param failedAvpCode AVP Code of the AVP causing the failure. Use <code>0</code> for no AVP.
     * @return Diameter Answer for the incoming request
     */
    public DiameterAnswer createErrorAnswer(final DiameterRequest diameterRequest, final long diameterErrorCode, final int failedAvpCode) {

        final DiameterAnswer diameterAnswer = new DiameterAnswer(diameterRequest, diameterErrorCode);

        final Avp diameterSessionIDObject = diameterRequest.getAvp(263);

        // The Session-Id is copied only when the request carries one. The answer has no Session-Id
        // otherwise, unless 263 is also the failed code.
        if (diameterSessionIDObject != null) {

            if (this.myLogger.isLoggable(Level.FINER)) {
                String sessionID = "<Not Found in Request>";
                try {
                    sessionID = diameterRequest.getAvp(263).getAsUTF8String();
                } catch (final AvpDataException e) {
                    // Ignore
                }
                this.myLogger.finer("Diameter Request [Session ID=" + sessionID + "] is being replied with [Result-Code=" + diameterErrorCode + "].");
            }
            // The Session-Id AVP is put first in the answer
            diameterAnswer.add(0, diameterSessionIDObject);
        }

        if (failedAvpCode == 263) {
            if (diameterSessionIDObject != null) {
                diameterAnswer.addFailedAvp(diameterSessionIDObject);
            } else {
                // When Session-Id itself is the failed AVP but absent, an empty Session-Id AVP is
                // still reported as failed.
                diameterAnswer.addFailedAvp(new SessionIdAvp());
            }
        }
        
        // The record number code comes from the variant, so this block follows whichever
        // accounting layout the variant defines.
        Avp accountingRecordNumberAVP = null;
        final int avpCode = this.diamImpl.getRecordNumberCode();
        try {
            accountingRecordNumberAVP = diameterRequest.getAvp(avpCode);
        } catch (final Exception e) {
            if (this.myLogger.isLoggable(Level.FINER)) {
                this.myLogger.finer("Failed to get AVP [" + avpCode + "] from the Diameter Request to put in Response [Result-Code=" + diameterErrorCode + "]");
            }
        }
        if (accountingRecordNumberAVP != null) {
            diameterAnswer.add(accountingRecordNumberAVP);
        }
        // If the record number is missing or unreadable, the Failed-AVP holds -1 instead of the
        // request's value.
        if (failedAvpCode == avpCode) {
            int accountingRecordNumberValue = -1;
            try {
                if (accountingRecordNumberAVP != null) {
                    accountingRecordNumberValue = accountingRecordNumberAVP.getAsInt();
                }
            } catch (final AvpDataException e) {
                if (this.myLogger.isLoggable(Level.FINER)) {
                    this.myLogger.finer("Failed to get AVP Record Number [AVP=" + avpCode + "] from the Diameter Request to put in Response [Result-Code=" + diameterErrorCode + "]");
                }
            }
            final Avp aRecordNumberAvp = new Avp(avpCode);
            aRecordNumberAvp.setData(accountingRecordNumberValue);
            diameterAnswer.addFailedAvp(aRecordNumberAvp);
        }
        Avp recordTypeAVP = null;

        final int recordTypeAVPCode = this.diamImpl.getRecordTypeCode();

        try {
            recordTypeAVP = diameterRequest.getAvp(recordTypeAVPCode);
        } catch (final Exception e) {
            if (this.myLogger.isLoggable(Level.FINER)) {
                this.myLogger.finer("Failed to get AVP Record Type [AVP=" + recordTypeAVPCode + "] from the Diameter Request to put in Response [Result-Code=" + diameterErrorCode + "]");
            }
        }
        if (recordTypeAVP != null) {
            diameterAnswer.add(recordTypeAVP);
        }
        // Record Type follows the same rule as Record Number: the request's value if readable,
        // otherwise -1.
        if (recordTypeAVPCode == failedAvpCode) {
            int aRecordTypeValue = -1;
            try {
                if (recordTypeAVP != null) {
                    aRecordTypeValue = recordTypeAVP.getAsInt();
                }
            } catch (final AvpDataException e) {
                if (this.myLogger.isLoggable(Level.FINER)) {
                    this.myLogger.finer("Failed to get AVP Record Type [AVP=" + recordTypeAVPCode + "] from the Diameter Request to put in Response [Result-Code=" + diameterErrorCode + "]");
                }
            }
            final Avp aRecordTypeAvp = new Avp(recordTypeAVPCode);
            aRecordTypeAvp.setData(aRecordTypeValue);
            diameterAnswer.addFailedAvp(aRecordTypeAvp);
        }

        // Only the DCC variant echoes Auth-Application-Id (258). A failure here is logged and the
        // answer is still returned.
        if (this.diamImpl instanceof DccSpecificImpl) {
            try {
                final Avp authApplicationIdAvp = diameterRequest.getAvp(258);
                diameterAnswer.add(authApplicationIdAvp);
            } catch (final Exception e) {
                if (this.myLogger.isLoggable(Level.FINER)) {
                    this.myLogger.finer("Failed in adding Auth-Application-Id AVP while forming DCC Reply with [Result-Code=" + diameterErrorCode + "].");
                }
            }
        }
        return diameterAnswer;
    }

    /**
     * <p>Validate if vendor specific application ID is present in the incoming request.</p>
     * <p></p>
     * @param diamRequest Diameter Request containing information of the event
     * @return The value of Vendor-Specific-Application-Id from Diameter Request
     * @throws MessageValidationException Failed to retrieve Vendor-Specific-Application-Id from Diameter Request
     */
    public String validateVendorSpecificAppId(final DiameterRequest diamRequest) throws MessageValidationException {
        try {
            // A missing or unreadable AVP 260 produces a 5005 answer naming 260 as failed.
            return diamRequest.getAvp(260).getAsUTF8String();
        } catch (Exception e) {
            final String msg = "Unable to read the 'Vendor Specific Application Id'. Quit processing this event and return error: " + e.toString();
            throw new MessageValidationException(createErrorAnswer(diamRequest, 5005L, new Avp(260)), msg, e);            
        }
    }

}
