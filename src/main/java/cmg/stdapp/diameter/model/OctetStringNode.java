package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.OctetString;

import java.util.List;
import java.util.logging.Logger;

/**
 * Wrapper for Diameter OctetString AVP. Instances of this class provide
 * Java-style value of OctetString AVP (byte[] <-> hex bytes). 
 */

class OctetStringNode extends SimpleDiameterNode {

    /**
     * Constructs Diameter OctetString AVP Node with specified avp code.
     * @param avpCode AVP code
     * @param mFlag mandatory bit is set
     */
    public OctetStringNode(String mapKey, int avpCode, boolean mFlag,Logger aLogger) {
        super(mapKey, avpCode, mFlag, new OctetString(),aLogger);
    }

    /**
     * Constructs Diameter OctetString AVP Node with specified avp code and vendor id.
     * @param avpCode AVP code
     * @param vendorId AVP Vendor Id
     * @param mFlag mandatory bit is set
     */
    public OctetStringNode(String mapKey, int avpCode, int vendorId, boolean mFlag,Logger aLogger) {
        super(mapKey, avpCode, vendorId, mFlag, new OctetString(),aLogger);
    }

    /**
     * Returns binary data stored in OctetString AVP as Hex decimal string. Hex decimal to binary
     * transformation is realized according to AVP description (see OctedString in avp library doc).
     * @param key key value
     * @return value of binary data as Hex decimal string or null if value is not set
     */
    public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
        // Stored bytes come back as uppercase hex text. Any other stored value is returned
        // unchanged.
        Object value = super.getValue();
        if (value instanceof byte[])
            return bytesToHex((byte[])value);
        else
            return value;
    }

    /**
     * Normalizes Hex decimal string value to binary data stored in OctetString AVP.
     * Binary data to Hex decimal transformation is realized in reverse to method
     * @see #getMapValue
     * @param value value which is used for setting in map
     * @return normalized value or given value if it has not specific forma
     */
    Object normalizeMapValue(Object value) throws ModelException {
        // Bytes pass through unchanged. Other values are parsed as hex, and text that is not valid
        // hex is kept as a string, which createAvp then stores via setData(String). Value must not
        // be null.
        if (value instanceof byte[])
            return value;
        String s = value.toString();
        try {
            return hexToBytes(s);
        } catch (NumberFormatException nfe) {
            return s; // leave source
        }
    }
    /**
     * Returns octets from OctetString AVP.
     * @return octets from OctetString AVP
     */
    Object extractValueFromAvp(Avp avp) throws AvpDataException {
        return avp.getData();
    }

    /**
     * Creates and initializes OctetString AVP by given octets.
     * @param value octets
     * @return AVP
     */
    Avp createAvp(Object value) {
        OctetString avp = new OctetString();
        if (value instanceof byte[]) {
            avp.setData((byte[])value);
        } else {
            avp.setData(value.toString());
        }
        return avp;
    }

    public int getAvpType() {
        return 0;
    }

    private static final char[] HEXDIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
    };

    /**
     * Converts bytes to their's corresponding hexadecimal representation.
     * @param bytes bytes to convert
     * @return hexadecimal representation
     */
    final static String bytesToHex(byte[] bytes) {
        // Two characters per byte. Example: {0x0A, 0xFF} gives "0AFF", and an empty array gives
        // "".
        char chars[] = new char[bytes.length << 1];
        int  k = 0;

        for (int j = 0; j < bytes.length; j++) {
            // Masking before the shift keeps sign extension of negative bytes out of the table
            // index.
            int b = (bytes[j] & 0XF0) >>> 4;
            chars[k++] = HEXDIGITS[b];
            b = bytes[j] & 0X0F;
            chars[k++] = HEXDIGITS[b];
        }
        return new String(chars, 0, k);
    }

    /**
     * Converts hexadecimal string to bytes.
     * @param hex hexadecimal string to convert
     * @return array of bytes
     */
    final static byte[] hexToBytes(String hex) {
        int h;
        int length = hex.length();
        // Odd lengths are rejected, so "ABC" throws. An empty string gives an empty array.
        if (length % 2 != 0) throw new NumberFormatException(
            "Malformed hexadecimal string. Chars count is odd (" + length + ") [" + hex + ']'
        );
        byte bytes[] = new byte[length >>> 1];
        for (int j = 0, i = 0; i < length; ) {
            char c = hex.charAt(i++);
            // Both letter cases are accepted: "0aFf" gives {0x0A, 0xFF}. Any other character
            // throws NumberFormatException.
            if (c >= '0' && c <= '9') h = (c - '0');
            else if (c >= 'a' && c <= 'f') h = (c - 'a' + 10);
            else if (c >= 'A' && c <= 'F') h = (c - 'A' + 10);
            else throw new NumberFormatException(
                "Malformed hexadecimal string. Contains illegal digit \"" + c + "\" [" + hex + ']'
            );
            h <<= 4;
            c = hex.charAt(i++);
            if (c >= '0' && c <= '9') h += (c - '0');
            else if (c >= 'a' && c <= 'f') h += (c - 'a' + 10);
            else if (c >= 'A' && c <= 'F') h += (c - 'A' + 10);
            else throw new NumberFormatException(
                "Malformed hexadecimal string. Contains illegal digit \"" + c + "\" [" + hex + ']'
            );
            // Values from 128 to 255 become negative on the cast, but the bit pattern is kept.
            bytes[j++] = (byte)h;
        }
        return bytes;
    }
}
