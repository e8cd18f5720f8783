/*
 * Binds one 32-bit signed integer AVP in the model to Java Integer values. The constructor gives
 * the superclass a starting AVP that holds 0. normalizeMapValue coerces values written through the
 * map to Integer, and createAvp builds a new AVP from a value. extractValueFromAvp reads an
 * Integer back after checking that the payload is four octets.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

import java.util.logging.Logger;

class Integer32Node extends SimpleDiameterNode
{
    
    public Integer32Node (String name,
                          int avpCode,
                          int vendorId,
                          boolean mFlag,
                          Logger aLogger)
    {
        // initEmptyAvp is static because it runs inside the super call, before this object exists.
        super (name, avpCode, vendorId, mFlag, initEmptyAvp(), aLogger);
    }
    
    
    
    //--------------------------------------------------------------------------
    
    private static Avp initEmptyAvp ()
    {
        // Each call builds a new AVP, so no two nodes share one initial instance.
        Integer32 avp = new Integer32 ();
        avp.setValue (0);
        return avp;
    }
    
    
    
    //--------------------------------------------------------------------------
    //  Implementation of abstract ModelNode methods
    //--------------------------------------------------------------------------
    
    public int getAvpType ()
    {
        return 1;
    }
    
    
    
    Object normalizeMapValue (Object o)
        throws ModelException
    {
        // Integer values pass through unchanged. Other Numbers are narrowed with intValue, which
        // keeps the low 32 bits: a Long of 4294967297 becomes 1 and a Double of 7.9 becomes 7.
        if (o instanceof Integer)
        {
            return o;
        }
        
        if (o instanceof Number)
        {
            return Integer.valueOf (((Number) o).intValue ());
        }
        
        // Any other type is parsed from its string form, so "42" gives 42, while "4.2" or "0x10"
        // fail and surface as a ParseException that names the node and the text. A null value
        // throws NullPointerException instead, because only NumberFormatException is caught.
        try
        {
            return Integer.valueOf (o.toString());
        }
        
        catch (NumberFormatException ex)
        {
            throw new ParseException (getName()
                                      + ": Illegal integer value \""
                                      + o.toString ()
                                      + "\": ",
                                      ex);
        }
    }
    
    
    
    public Avp createAvp (Object value)
    {
        Integer32 avp = new Integer32 ();
        int i;
        
        if (value instanceof Number)
        {
            i = ((Number) value).intValue ();
        }
        
        else
        {
            // Unlike normalizeMapValue, a failed parse here escapes as an unchecked
            // NumberFormatException, so values should already be normalized when they reach this
            // point.
            i = Integer.parseInt (value.toString ());
        }
        
        avp.setValue(i);
        
        return avp;
    }
    
    
    
    public Object extractValueFromAvp (Avp avp)
        throws AvpDataException
    {
        // A payload of any size other than four octets is rejected with an AvpDataException that
        // names the node, before getAsInt reads it.
        if (avp.getDataLength() != 4)
        {
            throw new AvpDataException (getName() + ": Avp length not 4 octets");
        }
        
        return Integer.valueOf (avp.getAsInt ());
    }
}
