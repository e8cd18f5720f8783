package cmg.protocols.gtpp;

/**
 * This is a utility class for GTP.
 * 
 * 
 */
public class GTPUtil {

	/**
	 * Move bytes from one byte array to another
	 * 
	 * @param src source array
	 * @param dest destination array
	 * @param src_start start index in the source array
	 * @param dest_start start index in the destination array
	 * @param num_bytes number of bytes to copy
	 */
	public static void moveBytestoArray(byte src[], byte dest[], int src_start, int dest_start, int num_bytes) {
		// Throws IndexOutOfBoundsException if either range runs past its array. Nothing is padded.
		System.arraycopy(src, src_start, dest, dest_start, num_bytes);

	}

	public static int convertByteToUnsignedInt(byte one_byte) {
		// Masks off sign extension, so byte -1 gives 255 instead of -1.
		return 0xFF&one_byte;
	}

	/**
	 * Big-endian, keeping only the low noOfBytes bytes. 300 in two bytes is 0x01 0x2C, and in one
	 * byte it is 44 (0x2C).
	 */
	public static byte[] convertIntToByteArray(int value, int noOfBytes) {
		byte[] b = new byte[noOfBytes];
		for (int i = 0; i < b.length; i++) {
			int offset = (b.length - 1 - i) * 8;
			
	        b[i] = (byte) ((value >>> offset) & 0xFF);
	    }
		return b;
	}
	
	/**
	 * Reads the first two bytes as unsigned big-endian, so 0x01 0x2C gives 300. The array needs at
	 * least two bytes.
	 */
	public static int convertToInt(byte[] payloadLengthArray) {
		int payloadLengthFirstByte = payloadLengthArray[0]&0xFF;
		int payloadLengthSecondByte = payloadLengthArray[1]&0xFF;
		return (payloadLengthFirstByte << 8) | payloadLengthSecondByte;
	}

}
