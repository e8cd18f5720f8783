/*
 * Converts between Java Float objects and four-octet Float32 Avps for one field. normalizeMapValue
 * turns map input into a Float, extractValueFromAvp decodes a received Avp, and createAvp builds
 * an outgoing one. The superclass receives a zero-valued Avp as its empty form.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Float32;

import java.util.logging.Logger;

/**
 *  This class handles an Float32 diameter scalar AvpDef.
 */
class Float32Node extends SimpleDiameterNode
{
    public Float32Node(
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
      Float32 avp = new Float32();
      avp.setValue(0F);
      return avp;
    }

    /**
     * Floats pass through unchanged, and other Numbers are narrowed, so a Double 0.1 becomes the
     * nearest float. Anything else is parsed from its string, so "1.5" gives 1.5f, and a bad
     * string becomes a ParseException that names the field.
     */
    Object normalizeMapValue(Object o) throws ModelException
    {
        if (o instanceof Float)
            return o;

        if (o instanceof Number)
            return new Float(((Number) o).floatValue());

        try {
            return Float.valueOf(o.toString());
        } catch (NumberFormatException exception) {
            throw new ParseException(getName() +
                ": Illegal value \"" + o.toString() +  "\": ", exception);
        }
    }

    Object extractValueFromAvp(Avp avp) throws AvpDataException
    {
        // Any length other than four octets is rejected before decoding.
        if (avp.getDataLength() != 4)
            throw new AvpDataException(getName() + ": Avp length not 4 octets");

        return new Float(avp.getAsFloat());
    }

    Avp createAvp(Object value)
    {
        Float32 avp = new Float32();
        // Non-Number values are parsed from their string, and a bad string raises
        // NumberFormatException here rather than ParseException.
        if (value instanceof Number)
            avp.setValue(((Number) value).floatValue());
        else
            avp.setValue(Float.parseFloat(value.toString()));

        return avp;
    }


    public int getAvpType() { return 5; }
}
