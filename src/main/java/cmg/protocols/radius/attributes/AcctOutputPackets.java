/*
 * Describes Acct-Output-Packets, type 48, as an integer attribute. readValue returns getIntValue
 * boxed as an Integer, matching DATATYPE 1, and validate places no limits on the value.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class AcctOutputPackets implements RadiusAttribute {

    public static final byte TYPE = 48;
    public static final String NAME = "Acct-Output-Packets";
    public static final int DATATYPE = 1;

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
        // Every integer passes, zero included.
        return true;
    }

    @Override
    public Object readValue(RadiusPacketAttr Att) {
        int val = Att.getIntValue();
        return val;
    }

    @Override
    public int getDataType() {
        return DATATYPE;
    }
    
    
}
