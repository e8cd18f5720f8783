/*
 * Describes the RADIUS attribute with type code 32, named NAS-Identifier, whose text value is read
 * through getStringValue and must hold at least one character to pass validate.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/*
0       1       2       3       4       5       6
+-------+-------+-------+-------+-------+-------+-------+-----
| String ...
+-------+-------+-------+-------+-------+-------+-------+-----
*/


public final class NASIdentifier
    implements RadiusAttribute {

    public final static byte TYPE = 32;
    public final static String NAME = "NAS-Identifier";
    public final static int DATATYPE = 3;  // TEXT

    public NASIdentifier(){
    }

    public String getName(){
	return NAME;
    }

    public byte getType(){
	return TYPE;
    }

    public boolean validate(RadiusPacketAttr attributeValue){

	// An empty string has length 0 and returns false; a single character such as "a" has length 1
	// and returns true.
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
