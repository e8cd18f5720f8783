/*
 * Describes the RADIUS attribute with type code 27, named Session-Timeout, holding an integer;
 * validate returns true for any input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class SessionTimeout
    implements RadiusAttribute {

    public final static byte TYPE = 27;
    public final static String NAME = "Session-Timeout";
    public final static int DATATYPE = 1;  // INTEGER

    public SessionTimeout(){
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
	// Boxes the int into an Integer; zero or negative timeouts are passed through unchanged.
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
