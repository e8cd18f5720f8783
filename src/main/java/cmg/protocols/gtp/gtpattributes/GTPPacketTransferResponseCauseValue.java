/*
 * Describes the one-byte integer attribute GTPPacketTransferResponseCauseValue and accepts any
 * single byte, checking only the length and that the value decodes.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferResponseCauseValue attribute
 *
 */
public class GTPPacketTransferResponseCauseValue extends GTPBaseAttribute {

    public GTPPacketTransferResponseCauseValue()
    {
        super( "GTPPacketTransferResponseCauseValue", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // The decoded value, 0 to 255 after masking, is discarded because no value is rejected
            // here.
            attributes.getIntValue();

            //no need to validate its value
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
