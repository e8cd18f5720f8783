/*
 * Describes the one-byte integer attribute GTPHeaderMessageType and accepts only the nine
 * message-type constants it lists from GTPConstants: the echo, node alive, redirection and data
 * transfer requests and responses, plus version not supported.
 */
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
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        try
        {
            // Decoded once and reused for every comparison. With the one-byte limit above, this is
            // the first byte masked to 0..255.
            int messageType = attributes.getIntValue();

            // The value is rejected only when it differs from all nine constants, so accepting
            // another message type means adding one more != clause. The exception thrown here is
            // not an IllegalTypeFormatException and escapes the catch.
            if( (  messageType != GTPConstants.GTPHeaderMessageType_EchoRequest ) &&   ( messageType != GTPConstants.GTPHeaderMessageType_EchoResponse ) && (  messageType != GTPConstants.GTPHeaderMessageType_VersionNotSupported ) && (  messageType != GTPConstants.GTPHeaderMessageType_NodeAliveRequest ) &&
                (  messageType != GTPConstants.GTPHeaderMessageType_NodeAliveResponse ) &&  ( messageType != GTPConstants.GTPHeaderMessageType_RedirectionRequest ) &&  ( messageType != GTPConstants.GTPHeaderMessageType_RedirectionResponse ) && (  messageType != GTPConstants.GTPHeaderMessageType_DataTransferRequest ) &&
                (messageType != GTPConstants.GTPHeaderMessageType_DataTransferResponse ) )
            throw new GTPValidationException( getName() + "Version value different than expected" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + "value different than expected" );
        }
    }
}
