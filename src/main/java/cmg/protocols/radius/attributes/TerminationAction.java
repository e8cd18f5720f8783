/*
 * Describes the RADIUS attribute with type code 29, named Termination-Action, holding an integer;
 * validate returns true for any input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class TerminationAction
    implements RadiusAttribute {

    public final static byte TYPE = 29;
    public final static String NAME = "Termination-Action";
    public final static int DATATYPE = 1;  // INTEGER

    public TerminationAction(){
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
	// Boxes the int into an Integer for the Object return type, with no range check on the action
	// code.
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
