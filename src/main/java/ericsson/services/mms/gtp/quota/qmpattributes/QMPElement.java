/*
 * Wraps the raw bytes of one QMP element with the attribute that describes it and decodes those
 * bytes on demand. Each typed getter first compares the attribute's declared type with the one it
 * decodes and throws IllegalTypeFormatException on a mismatch, so callers must pick the getter
 * matching getType. Numbers are read big-endian, most significant byte first.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * 
 * Holds the raw bytes of a single QMP message element together with the
 * attribute that defines its type, and decodes them into typed values.
 * 
 */

public class QMPElement {

	/**
	 * The array is stored and returned by reference, so changes made through getBytes or through
	 * the caller's array are seen by later decodes.
	 */
	private byte[] value;
	private QMPAttribute attribute;

	public QMPElement(QMPAttribute name, byte[] value) {
		this.attribute = name;
		this.value = value;
	}

	public long getLongValue() throws IllegalTypeFormatException {
		if (this.attribute.getType() != QMPConstants.Type.Long)
			throw new IllegalTypeFormatException("Parameter Name "
					+ this.attribute.getName() + " Unexpected Associated Type "
					+ this.attribute.getType().toString());
		long total = 0;
		// i is the power of 256 for byte j: for {0x01, 0x02} the sum is 0x01 * 256 + 0x02 = 258;
		// an empty array gives 0.
		for (int i = value.length - 1, j = 0; i >= 0; i--, j++) {
			long current = (long) (0xFF & this.value[j])
					* (long) (Math.pow(256, i));
			total += current;
		}
		return total;
	}

	public int getIntValue() throws IllegalTypeFormatException {
		if (this.attribute.getType() != QMPConstants.Type.Int)
			throw new IllegalTypeFormatException("Parameter Name "
					+ this.attribute.getName() + " Unexpected Associated Type "
					+ this.attribute.getType().toString());
		int total = 0;
		for (int i = value.length - 1, j = 0; i >= 0; i--, j++) {
			// Masking with 0xFF makes each byte unsigned, so 0xFF counts as 255, not -1.
			int current = (0xFF & this.value[j]) * (int) (Math.pow(256, i));
			total += current;
		}
		return total;
	}

	public String getStringValue() throws IllegalTypeFormatException {
		if (this.attribute.getType() != QMPConstants.Type.String)
			throw new IllegalTypeFormatException(
					"Parameter Name "
							+ this.attribute.getName()
							+ " Unexpected Associated Type "
							+ this.attribute.getType().toString());
		// Decodes with the platform default charset.
		return new String(value);
	}

	public QMPConstants.Type getElementType() {
		return this.attribute.getType();
	}

	public QMPAttribute getAttribute() {
		return this.attribute;
	}

	public byte[] getBytes() {
		return this.value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public int getSize() {
		return this.value.length;
	}

	public long getSignedLongValue() throws IllegalTypeFormatException {
		if (this.attribute.getType() != QMPConstants.Type.SignedLong)
			throw new IllegalTypeFormatException("Parameter Name "
					+ this.attribute.getName() + " Unexpected Associated Type "
					+ this.attribute.getType().toString());
		// The top bit of the first byte is the sign; an empty array fails here with
		// ArrayIndexOutOfBoundsException.
		if ((this.value[0] & 0x80) == 0) {
			long total = 0;
			for (int i = value.length - 1, j = 0; i >= 0; i--, j++) {
				long current = (long) (0xFF & this.value[j])
						* (long) (Math.pow(256, i));
				total += current;
			}
			return total;
		} else {
			// negative value: take the two's complement to get the magnitude
			long total = 0;
			byte[] tempBytes = new byte[this.value.length];
			// Inverting every bit and then adding one, carrying from the last byte, gives the
			// magnitude: {0xFF, 0xFE} inverts to {0x00, 0x01}, becomes {0x00, 0x02}, and the
			// method returns -2.
			for (int i = this.value.length - 1; i >= 0; i--) {
				tempBytes[i] = (byte) (this.value[i] ^ 0xFF);
			}
			for (int i = this.value.length - 1; i >= 0; i--) {
				// A byte of 255 rolls over to 0 and the carry moves on to the next more
				// significant byte.
				if ((tempBytes[i] & 0xFF) != 255) {
					tempBytes[i]++;
					break;
				}
				tempBytes[i] = 0;
			}
			for (int i = tempBytes.length - 1, j = 0; i >= 0; i--, j++) {
				long current = (long) (0xFF & tempBytes[j])
						* (long) (Math.pow(256, i));
				total += current;
			}

			return -1 * total;
		}
	}

	public int getSignedIntValue() throws IllegalTypeFormatException {
		if (this.attribute.getType() != QMPConstants.Type.SignedInt)
			throw new IllegalTypeFormatException("Parameter Name "
					+ this.attribute.getName() + " Unexpected Associated Type "
					+ this.attribute.getType().toString());
		// Same decoding as getSignedLongValue, with the sum kept in an int.
		if ((this.value[0] & 0x80) == 0) {
			int total = 0;
			for (int i = value.length - 1, j = 0; i >= 0; i--, j++) {
				long current = (long) (0xFF & this.value[j])
						* (long) (Math.pow(256, i));
				total += current;
			}
			return total;
		} else {
			// negative value: take the two's complement to get the magnitude
			int total = 0;
			byte[] tempBytes = new byte[this.value.length];
			for (int i = this.value.length - 1; i >= 0; i--) {
				tempBytes[i] = (byte) (this.value[i] ^ 0xFF);
			}
			for (int i = this.value.length - 1; i >= 0; i--) {
				if ((tempBytes[i] & 0xFF) != 255) {
					tempBytes[i]++;
					break;
				}
				tempBytes[i] = 0;
			}
			for (int i = tempBytes.length - 1, j = 0; i >= 0; i--, j++) {
				long current = (long) (0xFF & tempBytes[j])
						* (long) (Math.pow(256, i));
				total += current;
			}

			return -1 * total;
		}
	}
}
