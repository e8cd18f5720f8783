/*
 * Holds the name, maximum byte length and data type that each attribute class in this package
 * passes in, and supplies a default constructElement that turns a decimal string from a MapEvent
 * into a one- or two-byte GTPElement. Most subclasses only pick fixed values for the constructor
 * and implement validate; GTPNodeAliveIPAddress also replaces constructElement.
 */
package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.GTPValidationException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * Base class for protocol attributes
 *
 */
public abstract class GTPBaseAttribute implements GTPAttribute {

    private final int maxlength;
    private final String name;
    /**
     * Not final because the three-argument constructor assigns it a second time, after chaining to
     * the two-argument constructor, which first sets it to Undefined.
     */
    private GTPConstants.Type datatype;

    public GTPBaseAttribute( final String name, final int maxlen, GTPConstants.Type datatype )
    {
        this( name, maxlen );
        this.datatype = datatype;
    }

    @Override
    public String getName()
    {
        return name;
    }


    @Override
    public GTPConstants.Type getType()
    {
        return datatype;
    }

    @Override
    public int getMaxLength()
    {
        return maxlength;
    }


    /**
     * create instance of attribute
     *
     * @param name attribute name.
     * @param maxlen maximum value length in bytes.
     */
    public GTPBaseAttribute( String name, int maxlen )
    {
        this.name = name;
        this.maxlength = maxlen;
        this.datatype = GTPConstants.Type.Undefined;
    }

    /**
     * validate attributes.
     *
     * @param attributes attribute to validate.
     * @throws GTPValidationException validation error.
     */
    @Override
    public abstract void validate( GTPElement attributes ) throws GTPValidationException;


    @Override
    public GTPElement constructElement( MapEvent m ) throws GTPValidationException
    {


        if( m.containsKey( getName() ) )
        {


            // The attribute name is the MapEvent key and its value is parsed as a decimal int, so
            // a non-numeric string fails here with NumberFormatException rather than
            // GTPValidationException.
            int value = Integer.parseInt( (String) m.get( getName() ) );


            if( getMaxLength() == 1 )
            {
                byte[] bytes = new byte[1];
                // Only the low byte survives: 300 % 256 keeps 44, and -1 % 256 stays -1, which
                // GTPElement.getIntValue reads back as 255.
                bytes[0] = (byte) ( value % 256 );

                return new GTPElement( this, bytes, true );
            }
            else
            {
                byte[] bytes = new byte[2];
                bytes[1] = 0;
                bytes[0] = 0;
                // Bytes are laid out high byte first, as GTPElement.getIntValue reads them: 300
                // gives bytes[0] = 1 and bytes[1] = 44, and 1*256 + 44 = 300.
                bytes[0] = (byte) ( value / 256 );

                bytes[1] = (byte) ( value % 256 );


                return new GTPElement( this, bytes, true );
            }

        }
        else
            throw new GTPValidationException( "Parameter name expected in the map Event" );
    }

}
