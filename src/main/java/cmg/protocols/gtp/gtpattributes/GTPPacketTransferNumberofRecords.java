/*
 * Describes the one-byte integer attribute GTPPacketTransferNumberofRecords, which validates only
 * when it decodes to exactly 1.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferNumberofRecords attribute
 *
 */
public class GTPPacketTransferNumberofRecords extends GTPBaseAttribute {

    public GTPPacketTransferNumberofRecords()
    {
        super( "GTPPacketTransferNumberofRecords", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // Any other value, such as 0 or 2, gets the same message as a decoding failure, so the
            // text alone does not tell the two cases apart.
            if( attributes.getIntValue() != 1)
                throw new GTPValidationException( getName() + "value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
