/*
 * Describes the RADIUS attribute with type code 4, named NAS-IP-Address, and reads its value as an
 * IP address string through RadiusPacketAttr. validate returns true for any input, so the value is
 * never checked.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
   IP address of the RADIUS client making the access request

   0       1       2       3       4       5
   +-------+-------+-------+-------+-------+-------+
   | IP Address (4 octets)                         |
   +-------+-------+-------+-------+-------+-------+
*/


public final class NASIPAddress
    implements RadiusAttribute {

    public final static byte TYPE = 4;
    public final static String NAME = "NAS-IP-Address";
    /**
     * Data type code 4 marks IPADDR; the TEXT attributes here use 3 and the INTEGER ones use 1.
     */
    public final static int DATATYPE = 4;  // IPADDR

    public NASIPAddress(){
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
	return attributeValue.getIpAddressAsString();
    }

    public int getDataType(){
	return DATATYPE;
    }

}
