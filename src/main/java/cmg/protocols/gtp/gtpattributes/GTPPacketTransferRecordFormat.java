/*
 * Describes the one-byte integer attribute GTPPacketTransferRecordFormat, valid only when it
 * decodes to GTPConstants.GTPPacketTransferRecordFormat_Value.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferRecordFormat attribute
 *
 */
public class GTPPacketTransferRecordFormat extends GTPBaseAttribute {

    public GTPPacketTransferRecordFormat()
    {
        super( "GTPPacketTransferRecordFormat", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        // Lengths above one byte are rejected before decoding, so the comparison below works on
        // the first byte masked to 0..255.
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // The mismatch exception is not an IllegalTypeFormatException, so it leaves the method
            // through the catch unchanged.
            if( attributes.getIntValue() != GTPConstants.GTPPacketTransferRecordFormat_Value)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
