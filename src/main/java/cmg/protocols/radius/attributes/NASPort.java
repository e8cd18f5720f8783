package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/*
  The Port in Accounting-Request packets indicates the NAS port from
  which service is authenticated.  For Access-Request packets, the Port
  indicates the NAS port through which the user is requesting service.
*/

public final class NASPort
    implements RadiusAttribute {

    public final static byte TYPE = 5;
    public final static String NAME = "NAS-Port";
    public final static int DATATYPE = 1;  // INTEGER


    public NASPort(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }

    /**
     * Accepts every integer, including zero and negatives.
     */
    public boolean validate(RadiusPacketAttr attributeValue){
	return true;
    }

    /**
     * The int is boxed into an Integer because readValue returns Object. Callers must cast back.
     */
    public Object readValue(RadiusPacketAttr attributeValue){
	return Integer.valueOf(attributeValue.getIntValue());
    }

    public int getDataType(){
	return DATATYPE;
    }

}
