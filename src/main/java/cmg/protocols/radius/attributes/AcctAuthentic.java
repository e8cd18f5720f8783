/*
 * Describes Acct-Authentic, type 45, an integer attribute whose value must be one of the three
 * named constants. readValue returns the int boxed as an Integer, matching DATATYPE 1.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class AcctAuthentic implements RadiusAttribute {

    public static final byte TYPE = 45;
    public static final String NAME = "Acct-Authentic";
    public static final int DATATYPE = 1;

    public final static int RADIUS = 1;
    public final static int LOCAL = 2;
    public final static int REMOTE = 3;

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
        int val = Att.getIntValue();
        // Only 1, 2 and 3 pass, so 0 or 4 fail. A new mode constant must also be added to this
        // test, or its value will be rejected.
        if ((val != RADIUS) && (val != LOCAL) && (val != REMOTE)) {
            return false;
        }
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
