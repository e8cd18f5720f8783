/*
 * Describes the RADIUS attribute with type code 33, named Proxy-State, whose text value comes from
 * getStringValue and must be non-empty to pass validate.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**  Used to send packets through proxies. it is a string */

public final class ProxyState
    implements RadiusAttribute {

    public final static byte TYPE = 33;
    public final static String NAME = "Proxy-State";
    public final static int DATATYPE = 3;  // TEXT

    public ProxyState(){
    }

   public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


   public boolean validate(RadiusPacketAttr attributeValue){
	// Length 0 returns false and any length of 1 or more returns true, so an empty proxy state is
	// rejected.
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
