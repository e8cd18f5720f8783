/*
 * Describes ARAP-Password, type 70. validate tests the length of the string form, and readValue
 * hands that string back unchanged, consistent with DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
 * ARAP password
 */
public final class ARAPPassword implements RadiusAttribute {
    
    public static final byte TYPE = 70;
    public static final String NAME = "ARAP-Password";
    public static final int DATATYPE = 3;
    
    /**
     * validate needs exactly this many characters.
     */
    private final static int LENGTH = 16;
        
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

		// Only a 16-character value passes; 15 or 17 characters fail.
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
