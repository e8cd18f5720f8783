/*
 * Describes the one-byte attribute GTPHeaderFirstByte, typed as raw bytes, which is valid only
 * when that byte equals one of three fixed values.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;

/**
 * Define specific configuration for GTPHeaderFirstByte attribute
 *
 */
public class GTPHeaderFirstByte extends GTPBaseAttribute {

    public static final String ATTRIBUTE_VALUE = "GTPHeaderFirstByte";

    public GTPHeaderFirstByte()
    {
        // constructElement is inherited, so the MapEvent supplies a decimal number that is stored
        // as a single byte.
        super( ATTRIBUTE_VALUE, 1, GTPConstants.Type.Bytes);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        if( attributes.getSize() > getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );

        byte[] input = attributes.getBytes();

        // Each of 15, 46 and 78 is below 128, so comparing the signed byte directly works. A
        // mismatch sets the error attribute "Version Not Supported".
        if( input[ 0 ] != Integer.parseInt( "15" )  && input[ 0 ] != Integer.parseInt( "46" )  &&  input[ 0 ] != Integer.parseInt( "78" ) )
            throw new GTPValidationException( getName() + " is incompatible", "Version Not Supported" );

    }
}
