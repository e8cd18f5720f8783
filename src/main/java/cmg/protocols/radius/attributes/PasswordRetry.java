/*
 * Describes the RADIUS attribute with type code 75, named Password-Retry, holding an integer;
 * validate returns true for any input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class PasswordRetry
    implements RadiusAttribute {

    public final static byte TYPE = 75;
    public final static String NAME = "Password-Retry";
    public final static int DATATYPE = 1;  // INTEGER

    public PasswordRetry(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


    public boolean validate(RadiusPacketAttr attributeValue){
	return true;
    }

    public Object readValue(RadiusPacketAttr attributeValue){
	// Boxes the int into an Integer so readValue returns an Object, as the RadiusAttribute methods
	// do.
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
