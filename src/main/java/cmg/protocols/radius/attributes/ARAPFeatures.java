/*
 * Describes ARAP-Features, type 71. validate checks the length of the string form, and readValue
 * returns that same string as an Object, in line with DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
 * ARAP features
 */
public final class ARAPFeatures implements RadiusAttribute {
    
    public static final byte TYPE = 71;
    public static final String NAME = "ARAP-Features";
    public static final int DATATYPE = 3;
    
    /**
     * This is the one size validate accepts, not a lower bound.
     */
    private final static int LENGTH = 14;
    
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

		// The match is exact: 14 characters pass, while 13 or 15 both fail.
		if (len == LENGTH)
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
