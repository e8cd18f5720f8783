/*
 * Describes the two-byte integer attribute GTPPacketTransferRecordFormatVersion, which accepts
 * only the value 0 and tags a wrong value with the error attribute " Data Format Version Not
 * Supported".
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferRecordFormatVersion attribute
 *
 */
public class GTPPacketTransferRecordFormatVersion extends GTPBaseAttribute {

    public GTPPacketTransferRecordFormatVersion()
    {
        super( "GTPPacketTransferRecordFormatVersion", 2, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        // A value that is too long gets no error attribute, unlike a wrong value, so
        // getErrorAttribute returns null for it.
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + " greater than expected length" );

        try
        {
            // Both bytes must be zero: 0x00 0x01 decodes to 1 and fails.
            if( attributes.getIntValue() != 0)
                throw new GTPValidationException( getName() + " value different than expected" , " Data Format Version Not Supported");
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + " value different than expected" , " Data Format Version Not Supported" );
        }
    }
}
