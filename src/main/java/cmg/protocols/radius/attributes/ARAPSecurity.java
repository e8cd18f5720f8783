/*
 * Describes ARAP-Security, type 73, as an integer attribute. readValue boxes getIntValue into an
 * Integer, matching DATATYPE 1, and validate accepts every value.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
 * ARAP security
 */
public final class ARAPSecurity  implements RadiusAttribute {

	public static final byte TYPE = 73;
	public static final String NAME = "ARAP-Security";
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
		// There is no range or format check, so any integer the attribute yields, zero included,
		// is accepted.
		return true;
	}
        
        @Override
        public Object readValue(RadiusPacketAttr Att){
            int val = Att.getIntValue();
            return val;
        }
        
        @Override
        public int getDataType() {
            return DATATYPE;
        }
}
