/*
 * Binds one 64-bit signed integer AVP in the model to Java Long values. The constructor gives the
 * superclass a starting AVP that holds 0. normalizeMapValue coerces map values to Long, and
 * createAvp builds a new AVP from a value. extractValueFromAvp reads a Long back after checking
 * that the payload is eight octets.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer64;

import java.util.logging.Logger;

class Integer64Node extends SimpleDiameterNode
{
    
    public Integer64Node (String name,
                          int avpCode,
                          int vendorId,
                          boolean mFlag,
                          Logger aLogger)
    {
        // initEmptyAvp is static because it runs inside the super call, before this object exists.
        super (name, avpCode, vendorId, mFlag,initEmptyAvp(), aLogger);
    }
    
    
    
    //--------------------------------------------------------------------------
    
    private static Avp initEmptyAvp ()
    {
        // Each call builds a new AVP, so no two nodes share one initial instance.
        Integer64 avp = new Integer64 ();
        avp.setValue (0L);
        return avp;
    }
    
    
    
    //--------------------------------------------------------------------------
    //  Implementation of abstract ModelNode methods
    //--------------------------------------------------------------------------
    
    public int getAvpType ()
    {
        return 2;
    }
    
    
    
    Object normalizeMapValue (Object o)
        throws ModelException
    {
        // Long values pass through unchanged. Other Numbers go through longValue, so a Double of
        // 1.9 becomes 1 and an Integer of -5 becomes -5L.
        if (o instanceof Long)
        {
            return o;
        }
        
        if (o instanceof Number)
        {
            return Long.valueOf (((Number) o).longValue ());
        }
        
        // Any other type is parsed from its string form. Text outside the long range, such as
        // "9999999999999999999", or text that is not an integer fails and surfaces as a
        // ParseException that names the node. A null value throws NullPointerException instead,
        // because only NumberFormatException is caught.
        try
        {
            return Long.valueOf (o.toString ());
        }
        
        catch (NumberFormatException ex)
        {
            throw new ParseException(getName()
                                     + ": Illegal value \""
                                     + o.toString ()
                                     + "\": ",
                                     ex);
        }
    }
    
    
    
    public Avp createAvp (Object value)
    {
        Integer64 avp = new Integer64 ();
        long l;
        
        if (value instanceof Number)
        {
            l = ((Number) value).longValue ();
        }
        
        else
        {
            // A failed parse here escapes as an unchecked NumberFormatException rather than a
            // ModelException.
            l = Long.parseLong (value.toString ());
        }
        
        avp.setValue(l);
        
        return avp;
    }
    
    
    
    public Object extractValueFromAvp (Avp avp)
        throws AvpDataException
    {
        // A payload of any size other than eight octets is rejected with an AvpDataException that
        // names the node, before getAsLong reads it.
        if (avp.getDataLength() != 8)
        {
            throw new AvpDataException (getName() + ": Avp length not 8 octets");
        }
        
        return Long.valueOf (avp.getAsLong());
    }
}
