/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

/** Packs septets into octets as GSM 03.38 does, and unpacks them. */
public final class GsmEncoder {

	private GsmEncoder() {
	}

	/** The septets (one a byte) packed eight to seven octets. */
	public static byte[] compressUserDataTo7BitData(byte[] septets) {
		return pack(septets, 0);
	}

	/** Packs the septets after fillBits zero bits (the fill that aligns them behind a user data header). */
	public static byte[] pack(byte[] septets, int fillBits) {
		byte[] octets = new byte[(fillBits + septets.length * 7 + 7) / 8];
		int bit = fillBits;
		for (byte septet : septets) {
			int value = (septet & 0x7F) << (bit % 8);
			octets[bit / 8] |= (byte) value;
			if (bit / 8 + 1 < octets.length) {
				octets[bit / 8 + 1] |= (byte) (value >> 8);
			}
			bit += 7;
		}
		return octets;
	}

	/** The septets packed in the octets after fillBits bits, as many as they hold. */
	public static byte[] unpack(byte[] octets, int fillBits) {
		byte[] septets = new byte[(octets.length * 8 - fillBits) / 7];
		for (int i = 0, bit = fillBits; i < septets.length; i++, bit += 7) {
			int value = (octets[bit / 8] & 0xFF) >> (bit % 8);
			if (bit / 8 + 1 < octets.length) {
				value |= (octets[bit / 8 + 1] & 0xFF) << (8 - bit % 8);
			}
			septets[i] = (byte) (value & 0x7F);
		}
		return septets;
	}
}
