package cmg.protocols.gtp.gtpattributes;

import cmg.protocols.gtp.GTPConstants;
import cmg.protocols.gtp.IllegalTypeFormatException;

/**
 * Represent an object with values having to be translated to binary format,
 * in order to create the send version. Parameters may be either required or optional
 * when creating a new element.
 *
 */
public class GTPElement {
    //raw bytes of the value for the attribute.
    private byte[] value;

    //attributes names and parameters.
    private GTPAttribute attribute;
    /**
     * Every constructElement shown here passes true.
     */
    private boolean isMandatory;


    public GTPElement( GTPAttribute name, byte[] value, boolean isMandatory )
    {
        this.attribute = name;
        this.value = value;
        this.isMandatory = isMandatory;
    }

    public boolean isMandatory()
    {
        return isMandatory;
    }

    public void setMandatory( boolean isMandatory )
    {
        this.isMandatory = isMandatory;
    }

    //attribute type. Associated with the attribute only and not the value.
    public GTPConstants.Type getElementType()
    {
        return attribute.getType();
    }

    /**
     * get integer value of this element.
     *
     * @return int value.
     * @throws IllegalTypeFormatException type errors.
     */
    public int getIntValue() throws IllegalTypeFormatException
    {

        // Two bytes are read big-endian and unsigned, so {0x01, 0x2C} gives 300. Any other length
        // reads only the first byte, and an empty array throws ArrayIndexOutOfBoundsException.
        if( value.length == 2 )
        {
            // Masking undoes Java's signed bytes: (byte)0xFF is -1 but masks to 255.
            int upperbyte = 0x00FF & (int)value[0];
            int lowerbyte = 0x00FF & (int)value[1];

            return upperbyte * 256 + lowerbyte;
        }
        else
        {
            int val = 0xFF & (int)value[0];

            return val;
        }
    }

    /**
     * get Attribute that this element refers to.
     *
     * @return attribute.
     */
    public GTPAttribute getAttribute() {
        return attribute;
    }

    /**
     * set associated attributes for this element.
     *
     * @param attribute attribute to link.
     */
    public void setAttribute( GTPAttribute attribute ) {
        this.attribute = attribute;
    }


    /**
     * get size of this parameter in bytes
     */
    public int getSize()
    {
        return value.length;
    }

    public byte[] getBytes()
    {
        // Returns the internal array, so changes the caller makes show in this element.
        return value;
    }

}
