/*
 * Describes the two-byte integer attribute GTPIPADDRESSLENGTH, valid only when it decodes to
 * GTPConstants.GTPNodeAliveIPLength_Value.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPIPADDRESSLENGTH attribute
 *
 */
public class GTPNodeAliveLength extends GTPBaseAttribute {

    public GTPNodeAliveLength()
    {
        super( "GTPIPADDRESSLENGTH", 2, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // Two bytes combine high byte first, so 0x01 0x02 decodes to 258 before the
            // comparison; a one-byte value is read as that byte alone.
            if( attributes.getIntValue() != GTPConstants.GTPNodeAliveIPLength_Value)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
