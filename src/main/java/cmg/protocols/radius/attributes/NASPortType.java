/*
 * Describes the RADIUS attribute with type code 61, named NAS-Port-Type, holding an integer;
 * validate returns true for any input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class NASPortType
    implements RadiusAttribute {

    public final static byte TYPE = 61;
    public final static String NAME = "NAS-Port-Type";
    public final static int DATATYPE = 1;  // INTEGER

    public NASPortType(){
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
	// Boxes the int so callers get an Object; no range is enforced on the port type.
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
