/*
 * Describes Acct-Session-Time, type 46, the only attribute here read with getLongValue. readValue
 * boxes the result as a Long, and DATATYPE 2 marks that wider numeric form.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class AcctSessionTime implements RadiusAttribute {

    public static final byte TYPE = 46;
    public static final String NAME = "Acct-Session-Time";
    public static final int DATATYPE = 2;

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
        // Any long value is accepted.
        return true;
    }

    @Override
    public Object readValue(RadiusPacketAttr Att) {
        long val = Att.getLongValue();
        return val;
    }

    @Override
    public int getDataType() {
        return DATATYPE;
    }
    
    
}
