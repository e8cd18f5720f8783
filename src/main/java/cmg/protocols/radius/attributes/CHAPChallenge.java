/*
 * Describes type 60 as a string attribute under the name held in NAME. readValue returns
 * getStringValue, consistent with DATATYPE 3, and validate accepts any value.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class CHAPChallenge implements RadiusAttribute {
    
    public static final byte TYPE = 60;
    public static final String NAME = "CHAP-Challange";
    public static final int DATATYPE = 3;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public byte getType() {
        return TYPE;
    }

    @Override
    public boolean validate(RadiusPacketAttr Att) {
        // No length check is made, so an empty string is accepted as well.
        return true;
    }

    @Override
    public Object readValue(RadiusPacketAttr Att) {
        String val = Att.getStringValue();
        return val;
    }

    @Override
    public int getDataType() {
        return DATATYPE;
    }
    
}
