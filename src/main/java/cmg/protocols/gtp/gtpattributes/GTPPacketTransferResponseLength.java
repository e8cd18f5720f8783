/*
 * Describes the two-byte integer attribute GTPPacketTransferResponseLength, valid only when it
 * decodes to GTPConstants.GTPPacketTransferResponselength_Value.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferResponseLength attribute
 *
 */
public class GTPPacketTransferResponseLength extends GTPBaseAttribute {

    public GTPPacketTransferResponseLength()
    {
        super( "GTPPacketTransferResponseLength", 2, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // Two bytes combine high byte first, so 0x00 0x10 decodes to 16 and 0x01 0x00 to 256
            // before the comparison; a one-byte value is read on its own.
            if( attributes.getIntValue() != GTPConstants.GTPPacketTransferResponselength_Value)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
