/*
 * Describes the RADIUS attribute with type code 2, named User-Password, whose text value must be
 * 16 to 128 characters long and is read back in hex form.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class UserPassword
    implements RadiusAttribute {

    public final static byte TYPE = 2;
    public final static String NAME = "User-Password";
    public final static int DATATYPE = 3;  // TEXT

    private final static int MIN_LENGTH = 16;
    private final static int MAX_LENGTH = 128;

    public UserPassword(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


    public boolean validate(RadiusPacketAttr attributeValue){
	String value = attributeValue.getStringValue();

	int length = value.length();
	// Both bounds are inclusive: 15 characters fails, 16 and 128 pass, 129 fails.
	if (length >= MIN_LENGTH && length <= MAX_LENGTH)
	    return true;
	else
	    return false;
    }

    public Object readValue(RadiusPacketAttr attributeValue){
	// Returns the hex form from getStringValueAsHex, not the raw string that validate measured.
	return attributeValue.getStringValueAsHex();
    }

    public int getDataType(){
	return DATATYPE;
    }

}
