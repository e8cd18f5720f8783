/*
 * Checks a submit request through the SubmitSM getters and has-flags, throwing a ValidateException
 * whose number and message identify the rule broken. validate casts the incoming Request to
 * SubmitSM and runs thirteen private checks in fixed order, so only the earliest failure is
 * reported. Optional parameters are tested only when their has-flag is set. Fields such as service
 * type, destination address, the time strings and message length are read directly.
 */
package cmg.protocols.smpp.validations;

import cmg.protocols.smpp.exception.ValidateException;

import com.logica.smpp.pdu.Request;
import com.logica.smpp.pdu.SubmitSM;
import com.logica.smpp.pdu.ValueNotSetException;

public class ValidateSubmitSm {

    /**
     * A request that is not a SubmitSM fails the cast with ClassCastException before any check
     * runs.
     */
    public static void validate(Request request) throws ValidateException, ValueNotSetException {
        SubmitSM submitSm = (SubmitSM) request;
        validateCommandLength(submitSm);
        validateServiceType(submitSm);
        validateDestAddr(submitSm);
        validateEsm(submitSm);
        validateDeliveryTime(submitSm);
        validateValidityPeriod(submitSm);
        validateSmLength(submitSm);
        validateCallBackNumPresId(submitSm);
        validateMsgWaitFacitlities(submitSm);
        validateSarParams(submitSm);
        validateCallBachNumAtag(submitSm);
        validateSourceSubAddress(submitSm);
        validateDestSubAddress(submitSm);
    }

    /**
     * Uses the same rule as the source check: absent, null or empty passes, while lengths 1 to 5
     * or over 26 fail with 196.
     */
    private static void validateDestSubAddress(SubmitSM submitSm) throws ValueNotSetException, ValidateException {
        if (submitSm.hasDestSubaddress()) {
            if (submitSm.getDestSubaddress() != null)
                if (submitSm.getDestSubaddress().length() > 26 || (submitSm.getDestSubaddress().length() < 6 && submitSm.getDestSubaddress().length() > 0))
                    throw new ValidateException(196, "Length of 'dest_subaddress' should be between 6 and 26.");
        }
    }

    private static void validateSourceSubAddress(SubmitSM submitSm) throws ValueNotSetException, ValidateException {
        if (submitSm.hasSourceSubaddress()) {
            if (submitSm.getSourceSubaddress() != null)
                if (submitSm.getSourceSubaddress().length() > 26 || (submitSm.getSourceSubaddress().length() < 6 && submitSm.getSourceSubaddress().length() > 0))
                    throw new ValidateException(196, "Length of 'source_subaddress' should be between 6 and 26.");

        }
    }

    /**
     * Only a length above 65 is rejected, so an empty callback_num_atag passes.
     */
    private static void validateCallBachNumAtag(SubmitSM submitSm) throws ValueNotSetException, ValidateException {
        if (submitSm.hasCallbackNumAtag()) {
            if (submitSm.getCallbackNumAtag() != null)
                if (submitSm.getCallbackNumAtag().length() > 65)
                    throw new ValidateException(196, "Length of 'callback_num_atag' cannot be greater than 65.");

        }
    }

    private static void validateSarParams(SubmitSM submitSm) throws ValidateException {
        // All three SAR fields set, or none, passes. Any partial set, such as only
        // sar_msg_ref_num, fails with 195.
        if ((submitSm.hasSarMsgRefNum() && submitSm.hasSarSegmentSeqnum()
                && submitSm.hasSarTotalSegments())
                || (!submitSm.hasSarMsgRefNum() && !submitSm.hasSarSegmentSeqnum()
                && !submitSm.hasSarTotalSegments()))
            return;
        else
            throw new ValidateException(195, "All the three-'sar_msg_ref_num','sar_total_segments' and  'sar_segment_seqnum' should be set together ");
    }

    private static void validateMsgWaitFacitlities(SubmitSM submitSm) throws ValueNotSetException, ValidateException {
        if (submitSm.hasMsMsgWaitFacilities()) {
            byte msMsgWaitfacilities = submitSm.getMsMsgWaitFacilities();
            // The mask 0x7C covers bits 2 to 6, so only bits 0, 1 and 7 may be set: 0x81 passes,
            // 0x04 fails.
            if ((msMsgWaitfacilities & (byte) 0x7C) != 0)
                throw new ValidateException(196, "The value of 'ms_msg_wait_facilities' is not valid. It is " + msMsgWaitfacilities);
        }
    }

    private static void validateCallBackNumPresId(SubmitSM submitSm) throws ValueNotSetException, ValidateException {
        if (submitSm.hasCallbackNumPresInd()) {
            byte callbacknumind = submitSm.getCallbackNumPresInd();
            // Masking with 0xFF reads the byte as unsigned. A negative byte such as 0x80 therefore
            // counts as 128 and is rejected instead of slipping under the limit of 0x0F.
            if ((callbacknumind & 0xFF) > 0x0F)
                throw new ValidateException(196, "The value of 'callback_num_pres_id' should be less than 16. It is " + callbacknumind);
        }
    }

    private static void validateSmLength(SubmitSM submitSm) throws ValidateException {
        // Both the declared sm_length and the actual character count are capped at 254 before they
        // are compared with each other.
        if (submitSm.getSmLength() > 254 || (submitSm.getShortMessage() != null && submitSm.getShortMessage().length() > 254))
            throw new ValidateException(1, "The length of the short message can not be greater than 254. ");
        if (submitSm.getShortMessage() != null && submitSm.getShortMessage().length() != submitSm.getSmLength())
            throw new ValidateException(1, "The length of the short message does not match with specified length. ");
        // An empty short message may accompany a payload. A positive sm_length with a payload
        // still fails with code 1, for example no short message and sm_length 3.
        if (submitSm.getShortMessage() != null && submitSm.getShortMessage().length() > 0 && submitSm.hasMessagePayload())
            throw new ValidateException(158, "Message Payload and short message can not be set together. ");
        else if (submitSm.getSmLength() > 0 && submitSm.hasMessagePayload())
            throw new ValidateException(1, "sm_length cannot be greater than 0 if message payload is set.");
    }

    private static void validateValidityPeriod(SubmitSM submitSm) throws ValidateException {
        // Accepts a null validity period or one whose length is 0, 1 or 16; any other length, such
        // as 12, fails with 97.
        if (submitSm.getValidityPeriod() != null && submitSm.getValidityPeriod().length() != 0 && submitSm.getValidityPeriod().length() != 16 && submitSm.getValidityPeriod().length() != 1)
            throw new ValidateException(97, "Invalid value for Validity Period.");
    }

    private static void validateDeliveryTime(SubmitSM submitSm) throws ValidateException {
        // Uses the same 0, 1 or 16 length rule as the validity period, with the same code 97.
        if (submitSm.getScheduleDeliveryTime() != null && submitSm.getScheduleDeliveryTime().length() != 0 && submitSm.getScheduleDeliveryTime().length() != 16 && submitSm.getScheduleDeliveryTime().length() != 1)
            throw new ValidateException(97, "Invalid value for Scheduled Delivery Time.");

    }

    private static void validateEsm(SubmitSM submitSm) throws ValidateException {
        byte esmClass = submitSm.getEsmClass();
        // The header indicator is bit 0x40, tested whatever the reply path bit 0x80 holds, so
        // both 0x40 and 0xC0 forbid the SAR and port fields.
        if ((esmClass & 0x40) != 0
                && (submitSm.hasSarMsgRefNum()
                || submitSm.hasSarSegmentSeqnum()
                || submitSm.hasSarTotalSegments()
                || submitSm.hasSourcePort()
                || submitSm.hasDestinationPort()))
            throw new ValidateException(158, "Some Optional Parameters not allowed.");
    }

    private static void validateDestAddr(SubmitSM submitSm) throws ValidateException {
        // Only the address itself is checked here, not its numbering plan or type of number as in
        // the deliver variant.
        if (submitSm.getDestAddr() == null) {
            throw new ValidateException(11, "Destination Address can not be null in Submit_SM request.");
        }
    }

    private static void validateServiceType(SubmitSM submitSm) throws ValidateException {
        if (submitSm.getServiceType() == null) {
            throw new ValidateException(21, "Service Type should not be null.");
        }
        // Service type is capped at 6 characters; null and over-long values share code 21.
        if (submitSm.getServiceType().length() > 6) {
            throw new ValidateException(21, "Length of Service Type should not be greater than 6 in Submit_SM request.");
        }
    }

    private static void validateCommandLength(SubmitSM submitSm) throws ValidateException {
        // Only negative lengths fail; zero passes.
        if (submitSm.getCommandLength() < 0)
            throw new ValidateException(2, "Command Length can not be less than 0 in Submit_SM request.");

    }

}
