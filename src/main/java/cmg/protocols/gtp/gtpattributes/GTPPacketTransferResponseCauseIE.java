/*
 * Describes the one-byte integer attribute GTPPacketTransferResponseCauseIE, valid only when it
 * decodes to 1.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferResponseCauseIE attribute
 *
 */
public class GTPPacketTransferResponseCauseIE extends GTPBaseAttribute {

    public GTPPacketTransferResponseCauseIE()
    {
        super( "GTPPacketTransferResponseCauseIE", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // The value is the masked first byte, so 0x01 passes, while 0x00 or 0xFF (read as 255)
            // fail with the same text as a decoding error.
            if( attributes.getIntValue() != 1)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
