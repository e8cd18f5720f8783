/*
 * Describes the RADIUS attribute with type code 26, named Vendor-Specific, whose value is read as
 * text through getStringValue.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class VendorSpecific
    implements RadiusAttribute {

    public final static byte TYPE = 26;
    public final static String NAME = "Vendor-Specific";
    public final static int DATATYPE = 3;  // TEXT

    public VendorSpecific(){
    }

   public String getName(){
	return NAME;
   }

    public byte getType(){
	return TYPE;
    }


    public boolean validate(RadiusPacketAttr attributeValue){

	// Returns true for any input, so no length or content check applies here.
	return true;
    }


    public Object readValue(RadiusPacketAttr attributeValue){

	return attributeValue.getStringValue();
    }

    public int getDataType(){

	return DATATYPE;
    }

}
