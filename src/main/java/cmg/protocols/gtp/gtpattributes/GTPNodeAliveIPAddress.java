/*
 * Describes the four-byte attribute GTPIPV4Address and replaces the inherited constructElement so
 * that a dotted address string becomes four raw bytes, one per octet; validate then demands
 * exactly four bytes.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.StringTokenizer;

/**
 * Define specific configuration for GTPIPV4Address attribute
 *
 */
public class GTPNodeAliveIPAddress extends GTPBaseAttribute {

    public GTPNodeAliveIPAddress()
    {
        super( "GTPIPV4Address", 4, GTPConstants.Type.Bytes);
    }


    @Override
    public void validate( GTPElement attributes ) throws GTPValidationException
    {
        // Requires an exact length, so a three-byte value fails here too.
        if( attributes.getSize() != getMaxLength() )
            throw new GTPValidationException( getName() + "greater than expected length" );
    }

    @Override
    public GTPElement constructElement( MapEvent m ) throws GTPValidationException
    {
        if( !m.containsKey( getName() ) )
            throw new GTPValidationException( "Parameter name expected in the map Event" );

        // Every failure inside is rewrapped below with only its message. That includes this
        // method's own GTPValidationException, a NumberFormatException from a non-numeric token
        // and a ClassCastException from a non-String value.
        try
        {
            String value = (String)m.get(getName());

            // dotted-quad address, one byte per token
            StringTokenizer tokenizer = new StringTokenizer( value, "." );

            // New Java arrays start zeroed; fewer than four tokens are rejected after the loop.
            byte[] ipbytes = new byte[4];

            for( int i = 0; i < 3; i++)
            {
               ipbytes[i] = 0;
            }

            // Counts the octets stored. A fifth token would write past index 3 and raise
            // ArrayIndexOutOfBoundsException, which the catch converts.
            int j = 0;

            while( tokenizer.hasMoreTokens() )
            {
                // Values outside 0-255 are rejected; "200" is stored as -56, which
                // reads back as 200 once masked.
                int octet = Integer.parseInt( tokenizer.nextToken() );
                if( octet < 0 || octet > 255 )
                    throw new GTPValidationException( getName() + " octet out of range" );
                ipbytes[j] = (byte)octet;
                j++;
            }

            if( j != 4 )
                throw new GTPValidationException( getName() + " expected four octets" );


            return new GTPElement( this, ipbytes, true );
        }
        catch (Exception ex)
        {
             // No error attribute is passed, so getErrorAttribute returns null for every failure
             // from this method.
             throw new GTPValidationException( ex.getMessage() );
        }



    }
}
