/*
 * Describes the one-byte integer attribute GTPRestartCounter, rejecting a value longer than one
 * byte or one that decodes outside 0 to 255.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPRestartCounter attribute
 *
 */
public class GTPEchoRestartCounter extends GTPBaseAttribute {

    public GTPEchoRestartCounter()
    {
        super( "GTPRestartCounter", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // getIntValue masks with 0xFF, so a single byte decodes into 0..255; a stored byte of
            // -1, for instance, reads as 255 and is accepted.
            if( attributes.getIntValue() < 0 || attributes.getIntValue() > 255 )
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
