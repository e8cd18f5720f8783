/*
 * Checked exception that DataUnits.getFactorFor throws for an unrecognised unit name;
 * ByteUnitConverter turns it into an InitException.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.byteunitconverter;

public class UnsupportedUnitException extends Exception {
    
    
    private static final long serialVersionUID = 6970178210784453504L;


    public UnsupportedUnitException()
    {
        super();
    }
    
    public UnsupportedUnitException( String msg)
    {
        super( msg );
    }
}
