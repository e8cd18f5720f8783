/*
 * Describes Acct-Terminate-Cause, type 49, an integer attribute whose cause codes run from 1
 * through 18 without gaps. validate checks that the value falls within that span, and readValue
 * returns it boxed as an Integer, matching DATATYPE 1.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class AcctTerminateCause implements RadiusAttribute {

    public static final byte TYPE = 49;
    public static final String NAME = "Acct-Terminate-Cause";
    public static final int DATATYPE = 1;

    /**
     * The codes are consecutive, which lets validate use a single range test instead of listing
     * each code.
     */
    public final static int CAUSE_USER_REQUEST = 1;
    public final static int CAUSE_LOST_CARRIER = 2;
    public final static int CAUSE_LOST_SERVICE = 3;
    public final static int CAUSE_IDLE_TIMEOUT = 4;
    public final static int CAUSE_SESSION_TIMEOUT = 5;
    public final static int CAUSE_ADMIN_RESET = 6;
    public final static int CAUSE_ADMIN_REBOOT = 7;
    public final static int CAUSE_PORT_ERROR = 8;
    public final static int CAUSE_NAS_ERROR = 9;
    public final static int CAUSE_NAS_REQUEST = 10;
    public final static int CAUSE_NAS_REBOOT = 11;
    public final static int CAUSE_PORT_UNNEEDED = 12;
    public final static int CAUSE_PORT_PREEMTED = 13;
    public final static int CAUSE_PORT_SUSPENDED = 14;
    public final static int CAUSE_SERVICE_UNAVAILABLE = 15;
    public final static int CAUSE_CALLBACK = 16;
    public final static int CAUSE_USER_ERROR = 17;
    public final static int CAUSE_HOST_REQUEST = 18;
    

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
        // Both bounds are inclusive: 1 and 18 pass, while 0 and 19 fail. Adding a cause above 18
        // means moving the upper bound in this test too; otherwise the new code is rejected.
        if(val<CAUSE_USER_REQUEST||val> CAUSE_HOST_REQUEST)
            return false;
        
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
