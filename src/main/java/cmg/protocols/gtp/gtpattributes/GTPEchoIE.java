/*
 * Describes the one-byte integer attribute GTPRecoveryIE and accepts it only when it decodes to
 * GTPConstants.GTPEchoRecoveryIE_Value.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPRecoveryIE attribute
 *
 */
public class GTPEchoIE extends GTPBaseAttribute {

    public GTPEchoIE()
    {
        super( "GTPRecoveryIE", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        // Only lengths above one byte are rejected, so getIntValue below reads just the first
        // byte.
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // The mismatch exception is not an IllegalTypeFormatException, so it leaves through
            // the catch unchanged.
            if( attributes.getIntValue() != GTPConstants.GTPEchoRecoveryIE_Value)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
