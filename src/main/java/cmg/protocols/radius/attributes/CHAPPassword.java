/*
 * Describes CHAP-Password, type 3. validate checks the length of the string form after discounting
 * one character, and readValue returns the whole string, consistent with DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class CHAPPassword implements RadiusAttribute {

	public static final byte TYPE = 3;
	public static final String NAME = "CHAP-Password";
	public static final int DATATYPE = 3;
        
        private final static int MIN_LENGTH = 16;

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
                // 1 is the revision byte!
                int len = val.length()-1;
                // This is an exact test: a 17-character string gives 16 and passes, while 16 or 18
                // characters fail. An empty string gives -1 and also fails.
                if (len == MIN_LENGTH)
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
