/*
 * Describes Acct-Status-Type, type 40, an integer attribute with named status codes. validate
 * checks the value against a fixed list of codes, and readValue returns it boxed as an Integer,
 * matching DATATYPE 1.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class AcctStatusType implements RadiusAttribute {

    public static final byte TYPE = 40;
    public static final String NAME = "Acct-Status-Type";
    public static final int DATATYPE = 1;

    public final static int START = 1;
    public final static int STOP = 2;
    public final static int INTERIM_UPDATE = 3;
    public final static int ACCOUNTING_ON = 7;
    public final static int ACCOUNTING_OFF = 8;
    public final static int FAILED = 15;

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
        // Only 1, 2, 3, 7 and 8 pass, so gaps such as 4, 5 or 6 fail. Each code that should
        // validate has to be listed in this test explicitly; defining a constant alone does not
        // make its value pass.
        if ((val != START) && (val != STOP) && (val != INTERIM_UPDATE)&& (val != ACCOUNTING_ON)
                && (val != ACCOUNTING_OFF)) {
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
