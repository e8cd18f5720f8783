package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Length of the data record that follows the record format version: the payload length
 *
 */
public class GTPPacketTransferRecordSecondLength extends GTPBaseAttribute {

    public GTPPacketTransferRecordSecondLength()
    {
        super( "GTPPacketTransferRecordSecondLength", 2, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // Called only so that a read failure becomes a GTPValidationException; any two-byte
            // value from 0 to 65535 is accepted.
            attributes.getIntValue();

            //no need to validate its value
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
