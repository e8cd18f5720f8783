/*
 * Describes the ARAP-Challenge-Response attribute, type 84. It reports its name and type code,
 * checks the length of the attribute's string form, and returns that string from readValue, which
 * matches DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ARAPChallengeResponse implements RadiusAttribute {

	public static final byte TYPE = 84;
	public static final String NAME = "ARAP-Challenge-Response";
	public static final int DATATYPE = 3;
        
        private final static int LENGTH = 8;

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

		// This is a minimum, not an exact size: 7 characters fail, while 8 or more pass.
		if (len >= LENGTH)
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
