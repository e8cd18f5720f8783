/*
 * Describes the one-byte integer attribute GTPPacketTransferCommand, valid only when its value is
 * 1.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferCommand attribute
 *
 */
public class GTPPacketTransferCommand extends GTPBaseAttribute {

    public GTPPacketTransferCommand()
    {
        super( "GTPPacketTransferCommand", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        // A value longer than one byte fails here before its content is looked at.
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // The literal 1 is compared with the masked byte, so 0x01 passes and any other byte,
            // including 0x00, fails with the same text as a decoding error.
            if( attributes.getIntValue() != 1)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
