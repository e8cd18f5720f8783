/*
 * Describes the RADIUS attribute with type code 24, named State, holding text read through
 * getStringValue that must be non-empty to pass validate.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class State
    implements RadiusAttribute {

    public final static byte TYPE = 24;
    public final static String NAME = "State";
    public final static int DATATYPE = 3;  // TEXT

    public State(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


    public boolean validate(RadiusPacketAttr attributeValue){

	// A zero-length value fails and any value of one or more characters passes.
	if (attributeValue.getStringValue().length() >= 1)
	    return true;
	else
	    return false;
    }

    public Object readValue(RadiusPacketAttr attributeValue){
	return attributeValue.getStringValue();
    }

    public int getDataType(){
	return DATATYPE;
    }

}
