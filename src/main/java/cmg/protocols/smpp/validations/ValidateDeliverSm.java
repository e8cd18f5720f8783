/*
 * Checks the fields of a deliver request held as named entries in a MapEvent, throwing a
 * ValidateException whose number and message identify the rule broken. validate runs eight checks
 * in fixed order and stops at the first exception, so only the earliest failure is reported. Each
 * check reads its entries by key and treats null as not set. The exceptions are esm_class,
 * command_length and sm_length, which must be present because they are unboxed or parsed.
 */
package cmg.protocols.smpp.validations;

import cmg.protocols.smpp.exception.ValidateException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.logica.smpp.pdu.ValueNotSetException;

public class ValidateDeliverSm {

    public static void validate(MapEvent mapEvent) throws ValidateException, ValueNotSetException {
        validateCommandLength(mapEvent);
        validateServiceType(mapEvent);
        validateDestAddr(mapEvent);
        validateEsm(mapEvent);
        validateSmLength(mapEvent);
        validateSarParams(mapEvent);
        validateSourceSubAddress(mapEvent);
        validateDestSubAddress(mapEvent);
    }


    /**
     * An absent or empty value passes, as does any length from 6 to 26. Lengths 1 to 5 or above 26
     * fail with 196, so a 4-character value is rejected.
     */
    public static boolean validateDestSubAddress(MapEvent mapEvent) throws ValueNotSetException, ValidateException {

        String dest_subaddress = (String) mapEvent.get("dest_subaddress");
        if (dest_subaddress != null) {
            if (dest_subaddress.length() > 26 || (dest_subaddress.length() < 6 && dest_subaddress.length() > 0))
                throw new ValidateException(196, "Length of 'dest_subaddress' should be between 6 and 26.");
        }
        return true;
    }


    /**
     * Applies the same length rule as the destination check to source_subaddress.
     */
    public static boolean validateSourceSubAddress(MapEvent mapEvent) throws ValueNotSetException, ValidateException {
        String source_subaddress = (String) mapEvent.get("source_subaddress");
        if (source_subaddress != null) {
            if (source_subaddress.length() > 26 || (source_subaddress.length() < 6 && source_subaddress.length() > 0))
                throw new ValidateException(196, "Length of 'source_subaddress' should be between 6 and 26.");
        }
        return true;
    }


    public static boolean validateSarParams(MapEvent mapEvent) throws ValidateException {

        boolean sarMsgRefNumPresent = mapEvent.get("sar_msg_ref_num") != null;
        boolean sarSegmentSeqnumPresent = mapEvent.get("sar_segment_seqnum") != null;
        boolean sarTotalSegmentsPresent = mapEvent.get("sar_total_segments") != null;
        // Passes when all three SAR entries are present or all are absent. For example, a
        // reference number and sequence number without a total segment count fails with 195.
        if ((sarMsgRefNumPresent && sarSegmentSeqnumPresent && sarTotalSegmentsPresent)
                || (!sarMsgRefNumPresent && !sarSegmentSeqnumPresent && !sarTotalSegmentsPresent))
            return true;
        else
            throw new ValidateException(195, "All the three-'sar_msg_ref_num','sar_total_segments' and  'sar_segment_seqnum' should be set together ");
    }

    public static boolean validateSmLength(MapEvent mapEvent) throws ValidateException {
        String shortMessage = (String) mapEvent.get("short_message");
        boolean hasMessagePayload = (mapEvent.get("message_payload") != null);
        // A non-numeric sm_length makes parseInt throw NumberFormatException rather than a
        // ValidateException.
        int smLength = Integer.parseInt(mapEvent.get("sm_length").toString());
        // Compares characters, not bytes: "hello" with sm_length 5 passes, but with sm_length 4 it
        // fails with code 1.
        if (shortMessage != null)
            if (!(shortMessage.length() == smLength))
                throw new ValidateException(1, "The length of the short message does not match with specified length. ");

        // An empty short_message may accompany message_payload; only a non-empty one fails with
        // 158.
        if (shortMessage != null && shortMessage.length() > 0 && hasMessagePayload)
            throw new ValidateException(158, "Message Payload and short message can not be set together. ");

        return true;
    }

    /**
     * Any non-null validity_period fails here, even an empty string, and validate does not call
     * this check.
     */
    public static boolean validateValidityPeriod(MapEvent mapEvent) throws ValidateException {
        // Validity period must not be set
        if (mapEvent.get("validity_period") != null)
            throw new ValidateException(97, "Invalid value for Validity Period. It should be null.");
        return true;
    }

    public static boolean validateEsm(MapEvent mapEvent) throws ValidateException {
        // Narrowing to byte keeps the low 8 bits, so 192 becomes the bit pattern 0xC0 tested
        // below.
        int esmInteger = (Integer) mapEvent.get("esm_class");

        byte esmClass = (byte) esmInteger;
        // The header indicator is bit 0x40, tested whatever the reply path bit 0x80 holds, so
        // both 0x40 and 0xC0 trigger the check.
        if ((esmClass & 0x40) != 0
                && (mapEvent.get("sar_msg_ref_num") != null
                || mapEvent.get("sar_segment_seqnum") != null
                || mapEvent.get("sar_total_segments") != null
                || mapEvent.get("source_port") != null
                || mapEvent.get("destination_port") != null))
            throw new ValidateException(158, "Some Optional Parameters not allowed.");
        return true;
    }

    public static boolean validateDestAddr(MapEvent mapEvent) throws ValidateException {

        // Missing any one of the address, its numbering plan or its type of number fails with code
        // 11.
        if (mapEvent.get("destination_addr") == null
                || mapEvent.get("dest_addr_npi") == null
                || mapEvent.get("dest_addr_ton") == null) {
            throw new ValidateException(11, "Destination Address can not be null in Deliver_SM request.");
        }
        return true;

    }

    public static boolean validateServiceType(MapEvent mapEvent) throws ValidateException {
        String serviceType = (String) mapEvent.get("service_type");
        if (serviceType == null) {
            throw new ValidateException(21, "Service Type should not be null.");
        }
        // An empty type passes; null or more than 6 characters fails with code 21.
        if (serviceType.length() > 6) {
            throw new ValidateException(21, "Length of Service Type should not be greater than 6 in Deliver_SM request.");
        }
        return true;
    }


    public static boolean validateCommandLength(MapEvent mapEvent) throws ValidateException {
        int commandLength = (Integer) mapEvent.get("command_length");
        // Only negative values fail; zero passes.
        if (commandLength < 0)
            throw new ValidateException(2, "Command Length can not be less than 0 in Deliver_SM request.");
        return true;
    }

}
