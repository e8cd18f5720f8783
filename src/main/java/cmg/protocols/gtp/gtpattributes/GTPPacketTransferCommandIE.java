/*
 * Describes the one-byte integer attribute GTPPacketTransferCommandIE and sorts failures under two
 * error attributes, "Mandatory IE Missing" and "Mandatory IE Incorrect".
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Define specific configuration for GTPPacketTransferCommandIE attribute
 *
 */
public class GTPPacketTransferCommandIE extends GTPBaseAttribute {

    public GTPPacketTransferCommandIE()
    {
        super( "GTPPacketTransferCommandIE", 1, GTPConstants.Type.Int);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        try {
            // The two size tests together require exactly one byte, and a zero byte counts as
            // absent. So 0x00 is reported as missing rather than incorrect, which depends on this
            // check running before the value comparison.
            if( attributes.getSize() > getMaxLength() || attributes.getSize() < getMaxLength() || attributes.getIntValue()== 0 )
                throw new GTPValidationException( getName() + " either not found or of unexpected length" , "Mandatory IE Missing" );

            // Only a non-zero single byte reaches this point, and it must equal
            // GTPConstants.GTPPacketTransferCommandIE_Value.
            if( attributes.getIntValue() != GTPConstants.GTPPacketTransferCommandIE_Value)
                throw new GTPValidationException( getName() + " value is missing or different than expected" , "Mandatory IE Incorrect" );
        }
        catch( IllegalTypeFormatException ex )
        {
            throw new GTPValidationException( getName() + " value different than expected" , "Mandatory IE Incorrect" );
        }
    }
}
