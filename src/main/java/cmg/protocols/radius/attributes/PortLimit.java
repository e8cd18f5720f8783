/*
 * Describes the RADIUS attribute with type code 62, named Port-Limit, holding an integer; validate
 * returns true for any input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class PortLimit
    implements RadiusAttribute {

    public final static byte TYPE = 62;
    public final static String NAME = "Port-Limit";
    public final static int DATATYPE = 1;  // INTEGER

    public PortLimit(){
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
	// Boxes the int so the result fits the Object return type; any int, negative or zero included,
	// passes through.
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
