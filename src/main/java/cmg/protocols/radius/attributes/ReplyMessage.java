/*
 * Describes the RADIUS attribute with type code 18, named Reply-Message, holding text that
 * validate accepts only when it has at least one character.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ReplyMessage
    implements RadiusAttribute {

    public final static byte TYPE = 18;
    public final static String NAME = "Reply-Message";
    public final static int DATATYPE = 3;  // TEXT

    public ReplyMessage(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


    public boolean validate(RadiusPacketAttr attributeValue){

	// An empty message, length 0, fails; "OK" has length 2 and passes.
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
