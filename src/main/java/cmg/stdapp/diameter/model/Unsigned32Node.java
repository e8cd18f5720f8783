/*
 * Maps the Diameter Unsigned32 AVP type to Java Long values. Map values are normalized to Long,
 * AVPs are built from numbers or numeric strings, and received AVPs are read back only after their
 * length is checked. The SimpleDiameterNode base is given an Unsigned32 AVP holding 0 as its empty
 * template.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

import java.util.logging.Logger;

class Unsigned32Node extends SimpleDiameterNode {
	
    public Unsigned32Node(String name, int avpCode, int vendorId,
                          boolean mFlag, Logger aLogger) {
        super(name, avpCode, vendorId, mFlag, initEmptyAvp(), aLogger);
    }
    
    /**
     * Runs before the super call completes, so it has to be static; the base always receives an
     * AVP already set to 0.
     */
    private static Avp initEmptyAvp() {
        Unsigned32 avp = new Unsigned32();
        avp.setValue(0L);
        return avp;
    }
    
    public int getAvpType() {
        return 3;
    }
    
    /**
     * A Long passes through unchanged, and any other Number is truncated by longValue, so Double
     * 7.9 becomes 7. Anything else is parsed from toString: "42" gives 42L, while "4x" raises a
     * ParseException that carries the NumberFormatException.
     */
    Object normalizeMapValue(Object value) throws ModelException {
        if (value instanceof Long) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // try to parse: success -> normalized Long, fail -> exception
        Long longValue = null;
        try {
            longValue = Long.valueOf(value.toString());
        }
        catch (NumberFormatException nfe) {
            throw new ParseException(getName() + ": Illegal value \"" + value.toString() + "\": ", nfe);
        }
        return longValue;
    }
    
    /**
     * Converts the same way as normalizeMapValue, but a non-numeric string here escapes as an
     * unchecked NumberFormatException from Long.parseLong.
     */
    public Avp createAvp(Object value) {
        Unsigned32 avp = new Unsigned32();
        long longValue = 0L;
        if (value instanceof Number) {
            longValue = ((Number) value).longValue();
        }
        else {
            longValue = Long.parseLong(value.toString());
        }
        avp.setValue(longValue);
        return avp;
    }
    
    
    public Object extractValueFromAvp(Avp avp) throws AvpDataException {
        // Exactly 4 data octets are required before reading, so a 3- or 8-octet payload is
        // rejected instead of being read as an unsigned int.
        if (avp.getDataLength() != 4) {
            throw new AvpDataException(getName() + ": Corrupt Unsigned32 Avp: Data length not 4 octets");
        }
        return avp.getAsUint();
    }
}
