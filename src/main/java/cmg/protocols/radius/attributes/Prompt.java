/*
 * Describes the RADIUS attribute with type code 76, named Prompt, holding an integer that validate
 * accepts only as NO_ECHO or ECHO.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class Prompt
    implements RadiusAttribute {

    public final static byte TYPE = 76;
    public final static String NAME = "Prompt";
    public final static int DATATYPE = 1;  // INTEGER

    /**
     * The two values validate accepts.
     */
    public final static int NO_ECHO = 0;
    public final static int ECHO = 1;

   public Prompt(){
   }

   public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }


   public boolean validate(RadiusPacketAttr attributeValue){

	int value = attributeValue.getIntValue();
	// Only 0 and 1 pass: a value of 1 returns true, while 2 or -1 returns false.
	if (value == NO_ECHO || value == ECHO)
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
