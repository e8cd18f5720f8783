/*
 * Describes a one-byte integer attribute registered under the name GTPNodeAddressIE rather than
 * its class name, valid only when it decodes to 251.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPNodeAddressIE attribute
 *
 */
public class GTPNodeAliveIE extends GTPBaseAttribute {

    public GTPNodeAliveIE()
    {
        super( "GTPNodeAddressIE", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // The comparison uses the masked value, so a stored byte of -5 matches, since 0xFF &
            // -5 is 251.
            if( attributes.getIntValue() != 251)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
