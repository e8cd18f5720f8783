/*
 * Describes the RADIUS attribute with type code 6, named Service-Type, holding an integer that
 * validate accepts only within the listed service codes, 1 to 11. readValue returns the int boxed
 * as an Integer, whether or not it would pass validate.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ServiceType
    implements RadiusAttribute {

    public final static byte TYPE = 6;
    public final static String NAME = "Service-Type";
    public final static int DATATYPE = 1;  // INTEGER

    /**
     * Service codes run without gaps from 1 to 11; validate treats them as one range, so the first
     * and last constants set its bounds.
     */
    public final static int TYPE_LOGIN = 1;
    public final static int TYPE_FRAMED = 2;
    public final static int TYPE_CALLBACK_LOGIN = 3;
    public final static int TYPE_CALLBACK_FRAMED = 4;
    public final static int TYPE_OUTBOUND = 5;
    public final static int TYPE_ADMINISTRATIVE = 6;
    public final static int TYPE_NAS_PROMPT = 7;
    public final static int TYPE_AUTHENTICATE_ONLY = 8;
    public final static int TYPE_CALLBACK_NAS_PROMPT = 9;
    public final static int TYPE_CALL_CHECK = 10;
    public final static int TYPE_CALLBACK_ADMINISTRATIVE = 11;

    public ServiceType(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


    public boolean validate(RadiusPacketAttr attributeValue){
	int value = attributeValue.getIntValue();

	// Bounds come from TYPE_LOGIN and TYPE_CALLBACK_ADMINISTRATIVE: 0 and 12 return false, while 7
	// returns true. A new code above 11 fails until the upper bound names it.
	if (value >= TYPE_LOGIN && value <= TYPE_CALLBACK_ADMINISTRATIVE)
	    return true;
	else
	    return false;
    }

    public Object readValue(RadiusPacketAttr attributeValue){
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
