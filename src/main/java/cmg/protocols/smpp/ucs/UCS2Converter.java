package cmg.protocols.smpp.ucs;

public class UCS2Converter {
	
	/**
	 * Each char becomes two bytes, high byte first, so 'A' (0x0041) gives 0x00, 0x41. Null yields
	 * an empty array.
	 */
	public byte[] convertAsciiToUnicode(String asciiString) {
		if (asciiString == null)
			return new byte[]{};
		int length = asciiString.length();
		byte[] ucs2outputBytes = new byte[length << 1];
		char asciiCharacter;
		int i = 0, j =0;
		while (i < length) {
			asciiCharacter = asciiString.charAt(i);
			// Store the higher order byte.
			ucs2outputBytes[j] = (byte) ((asciiCharacter >>> 8) & 0xFF);
			// Store the lower order byte.
			ucs2outputBytes[j + 1] = (byte) (asciiCharacter & 0xFF);
			i++;
			j = j + 2;
		} // end while
		return ucs2outputBytes;
	}// end method convertAsciiToUnicode

	public String covertUnicodeToAscii(byte[] ucs2Bytes){
			if (ucs2Bytes == null)
				return "";
			// Two bytes make one char, so an odd trailing byte is ignored; 5 bytes give 2 chars.
			int length = ucs2Bytes.length >>> 1;
			char[] asciiCharacters = new char[length];
			int asciiValue, i = 0,j = 0;
			while (i < length) {
				// Shift 8 bits to left because this is the higher order byte.
				asciiValue = (ucs2Bytes[j] << 8) & 0xFF00;
				// Add the lower order byte.
				asciiValue += (ucs2Bytes[j + 1] & 0xFF);
				asciiCharacters[i] = (char) asciiValue;
				i++;
				j = j + 2;
			} // end while

			return new String(asciiCharacters);
		}// end method covertUnicodeToAscii
}
