/*
 * Models Framed-Compression, RADIUS type 13, as an integer choice among the COMPRESSION_
 * constants: validate accepts only values inside their span, and readValue returns the int boxed.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedCompression implements RadiusAttribute {
	public static final byte TYPE=13;
	public static final String NAME="Framed-Compression";
	public static final int DATATYPE=1;
	/**
	 * The four codes run contiguously from 0 to 3, which lets validate use one range test instead
	 * of listing each.
	 */
	public static final int COMPRESSION_NONE=0x00;
	public static final int COMPRESSION_VJ_TCP_IP_HEADER=0x01;
	public static final int COMPRESSION_IPX_HEADER=0x02;
	public static final int COMPRESSION_STAC_LZS=0x03;
	
	@Override
	public String getName() {
		return NAME;
	}
	@Override
	public byte getType() {
		return TYPE;
	}
	@Override
	public boolean validate(RadiusPacketAttr attributeValue) {
		int value=attributeValue.getIntValue();
		// For example 2 passes, while 4 or -1 return false.
		if(value>=COMPRESSION_NONE && value<=COMPRESSION_STAC_LZS) {
			return true;
		}
		return false;
	}
	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		return attributeValue.getIntValue();
	}
	@Override
	public int getDataType() {
		return DATATYPE;
	}

}
