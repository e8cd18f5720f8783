/*
 * Describes the RADIUS attribute with type code 1, named User-Name, holding text read through
 * getStringValue.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class UserName
    implements RadiusAttribute {

    public final static byte TYPE = 1;
    public final static String NAME = "User-Name";
    public final static int DATATYPE = 3;  // TEXT


    public UserName(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }

    /**
     * Returns true for any input, so an empty user name is accepted as well.
     */
    public boolean validate(RadiusPacketAttr attributeValue){
	return true;
    }

    public Object readValue(RadiusPacketAttr attributeValue){
	return attributeValue.getStringValue();
    }

    public int getDataType(){
	return DATATYPE;
    }

}
