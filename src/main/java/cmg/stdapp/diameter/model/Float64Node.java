/*
 * Converts between Java Double objects and eight-octet Float64 Avps for one field.
 * normalizeMapValue turns map input into a Double, extractValueFromAvp decodes a received Avp, and
 * createAvp builds an outgoing one. The superclass receives a zero-valued Avp as its empty form.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Float64;

import java.util.logging.Logger;

/**
 *  This class handles an Float64 diameter scalar AvpDef.
 */
class Float64Node extends SimpleDiameterNode
{
    public Float64Node(
        String name,
        int avpCode,
        int vendorId,
        boolean mFlag,
        Logger aLogger)
    {
        super(name, avpCode, vendorId, mFlag, initEmptyAvp(), aLogger);
    }


    private static Avp initEmptyAvp()
    {
      Float64 avp = new Float64();
      avp.setValue(0.0D);
      return avp;
    }


    /**
     * Doubles pass through unchanged, and other Numbers are widened, so an Integer 3 becomes 3.0.
     * Anything else is parsed from its string, so "2.5" gives 2.5, and a bad string becomes a
     * ParseException that names the field.
     */
    Object normalizeMapValue(Object o) throws ModelException
    {
        if (o instanceof Double)
            return o;

        if (o instanceof Number)
            return new Double(((Number) o).doubleValue());

        try {
            return Double.valueOf(o.toString());
        } catch (NumberFormatException exception) {
            throw new ParseException(getName() +
                ": Illegal value \"" + o.toString() +  "\": ", exception);
        }
    }

    Object extractValueFromAvp(Avp avp) throws AvpDataException
    {
        // Any length other than eight octets is rejected before decoding.
        if (avp.getDataLength() != 8)
            throw new AvpDataException(getName() + ": Avp length not 8 octets");

        return new Double(avp.getAsDouble());
    }

    Avp createAvp(Object value)
    {
        Float64 avp = new Float64();
        // Non-Number values are parsed from their string, and a bad string raises
        // NumberFormatException here rather than ParseException.
        if (value instanceof Number)
            avp.setValue(((Number) value).doubleValue());
        else
            avp.setValue(Double.parseDouble(value.toString()));

        return avp;
    }

    public int getAvpType() { return 6; }
}
