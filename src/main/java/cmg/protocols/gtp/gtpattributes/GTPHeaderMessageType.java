package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPHeaderMessageType attribute
 *
 */
public class GTPHeaderMessageType extends GTPBaseAttribute {

    public GTPHeaderMessageType()
    {
        super( "GTPHeaderMessageType", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        // One byte, so the value read is between 0 and 255.
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            int messageType = attributes.getIntValue();

            // Only 1 through 7, 240 and 241 are accepted; to admit another message type, add it to
            // this list.
            if( (  messageType != 1 ) &&   ( messageType != 2 ) && (  messageType != 3 ) && (  messageType != 4 ) &&
                (  messageType != 5 ) &&  ( messageType != 6 ) &&  ( messageType != 7 ) && (  messageType != 240 ) &&
                (messageType != 241 ) )
            throw new GTPValidationException( getName() + "Version value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
