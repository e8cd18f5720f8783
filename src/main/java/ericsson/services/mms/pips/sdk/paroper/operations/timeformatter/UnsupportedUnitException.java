/*
 * Checked exception caught by TimeFormatter.init when TimeUnits.getFactorFor rejects a text, which
 * it then uses as a date pattern.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.timeformatter;

public class UnsupportedUnitException extends Exception
{
    private static final long serialVersionUID = -6645636112914182450L;

    public UnsupportedUnitException()
    {
    }

    public UnsupportedUnitException(String msg)
    {
        super(msg);
    }
}
