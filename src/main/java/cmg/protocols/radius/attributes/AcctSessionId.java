/*
 * Describes Acct-Session-Id, type 44, as a string attribute. readValue returns getStringValue,
 * consistent with DATATYPE 3, validate accepts any value, and toString shows the type code and the
 * name.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class AcctSessionId implements RadiusAttribute {

    public static final byte TYPE = 44;
    public static final String NAME = "Acct-Session-Id";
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
        // No length check is made, so even an empty string is accepted.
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
    
    @Override
    public String toString(){
        // This produces "Type: 44 -> Acct-Session-Id".
        return "Type: "+TYPE+" -> "+NAME;
    }
}
