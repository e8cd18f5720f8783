/*
 * Describes the RADIUS attribute with type code 87, named NAS-Port-Id, holding text read through
 * getStringValue; validate returns true for any input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class NASPortId
    implements RadiusAttribute {

    public final static byte TYPE = 87;
    public final static String NAME = "NAS-Port-Id";
    public final static int DATATYPE = 3;  // TEXT

    public NASPortId(){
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
	return attributeValue.getStringValue();
    }

    public int getDataType(){
	return DATATYPE;
    }

    /**
     * Builds the label from the two constants, which gives "Type: 87 -> NAS-Port-Id".
     */
    public String toString(){
	return "Type: " + TYPE +" -> " + NAME;
    }

}
