/*
 * Maps the Diameter Unsigned64 AVP type to BigInteger values, so numbers above the signed long
 * range can be carried. Map values are normalized to BigInteger, AVPs are built from BigInteger,
 * other Number or numeric-string input, and received AVPs are read back after an 8-octet length
 * check. The base class receives an Unsigned64 AVP set to 0 as its empty template.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned64;

import java.math.BigInteger;
import java.util.logging.Logger;

class Unsigned64Node extends SimpleDiameterNode {
	
    public Unsigned64Node(String name, int avpCode, int vendorId,
                          boolean mFlag, Logger aLogger) {
        super(name, avpCode, vendorId, mFlag, initEmptyAvp(), aLogger);
    }
    
    private static Avp initEmptyAvp() {
        Unsigned64 avp = new Unsigned64();
        avp.setValue(0L);
        return avp;
    }
    
    public int getAvpType() {
        return 4;
    }
    
    /**
     * A BigInteger passes through, while other Numbers go through longValue first, so Double 2.7
     * becomes 2. Strings are parsed by BigInteger, which accepts "18446744073709551615" even
     * though it is above Long.MAX_VALUE; "12a" raises a ParseException quoting the parser message
     * and the raw value in brackets.
     */
    Object normalizeMapValue(Object value) throws ModelException {
        if (value instanceof BigInteger) {
            return value;
        }
        if (value instanceof Number) {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        
        BigInteger bigIntegerValue;
        try {
            bigIntegerValue = new BigInteger(value.toString());
        }
        catch (NumberFormatException nfe) {
            throw new ParseException(getName() + ": Illegal value (" + nfe.getMessage() + ") [" + value.toString() + ']', nfe);
        }
        
        return bigIntegerValue;
    }
    
    /**
     * Uses the same three-way conversion as normalizeMapValue, but a bad string surfaces as an
     * unchecked NumberFormatException instead of a ParseException.
     */
    public Avp createAvp(Object value) {
        Unsigned64 avp = new Unsigned64();
        BigInteger bigIntegerValue;
        if (value instanceof BigInteger) {
            bigIntegerValue = (BigInteger) value;
        }
        else if (value instanceof Number) {
            bigIntegerValue = BigInteger.valueOf(((Number) value).longValue());
        }
        else {
            bigIntegerValue = new BigInteger(value.toString());
        }
        avp.setValue(bigIntegerValue);
        return avp;
    }
    
    
    public Object extractValueFromAvp(Avp avp) throws AvpDataException {
        // The payload must be exactly 8 octets before it is read as an unsigned long.
        if (avp.getDataLength() != 8) {
            throw new AvpDataException(getName() + ": Corrupt Unsigned64 Avp: Data length not 8 octets");
        }
        return avp.getAsUlong();
    }
}
