/*
 * Describes the two-byte integer attribute GTPHeaderSequenceNumber, accepting any value of at most
 * two bytes.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPHeaderSequenceNumber attribute
 *
 */
public class GTPHeaderSequenceNumber extends GTPBaseAttribute {

    public GTPHeaderSequenceNumber()
    {
        super( "GTPHeaderSequenceNumber", 2, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // Decodes the bytes and drops the result, so any value passes: bytes 0x01 0x02, for
            // example, read as 258.
            attributes.getIntValue();

            //no need to validate the sequence number.
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
