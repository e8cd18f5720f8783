/*
 * Describes ARAP-Security-Data, type 74. validate requires a non-empty string form, and readValue
 * returns that string, consistent with DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
 *  ARAP security data
 */
public final class ARAPSecurityData implements RadiusAttribute {
	
    public static final byte TYPE = 74;
    public static final String NAME = "ARAP-Security-Data";
    public static final int DATATYPE = 3;

    /**
     * This is a lower bound only; validate checks no upper limit.
     */
    private final static int MIN_LENGTH = 1;
    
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
            String val = Att.getStringValue();
            int len = val.length();

            // An empty string (length 0) fails, and a string of one character or more passes,
            // whatever its length.
            if (len >= MIN_LENGTH)
                return true;

            return false;
    }
    
    @Override
    public Object readValue(RadiusPacketAttr Att){
        String val = Att.getStringValue();
        return val;
    }
    
    @Override
    public int getDataType() {
        return DATATYPE;
    }
}
