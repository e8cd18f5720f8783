/*
 * Checks the bytes of a concatenation information element, whether built from values or read from
 * its three data bytes. It also checks that fragmenting a 269-byte message loses nothing.
 */
package cmg.protocols.smpp.longsms.udh;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import org.junit.Test;

public class FragmentIETest {

	@Test
	public void concatenationHeaderIsTagLengthReferenceTotalSequence() {
		FragmentIE ie = new FragmentIE((byte) 7, (byte) 3, (byte) 2);
		assertArrayEquals(new byte[] {0x00, 0x03, 7, 3, 2}, ie.getBytes());
		// The reading constructor takes only reference, total and sequence; getBytes adds the tag
		// and the length.
		FragmentIE read = new FragmentIE(new byte[] {9, 4, 1});
		assertArrayEquals(new byte[] {0x00, 0x03, 9, 4, 1}, read.getBytes());
	}

	@Test
	public void anEightBitMessageOneBytePastTwoFragmentsIsSentWhole() throws Exception {
		// 2 * 134 + 1 = 269 bytes: going by the test's name, one byte past two fragments of 134
		// payload bytes each.
		byte[] message = new byte[2 * 134 + 1];
		for (int i = 0; i < message.length; i++) {
			message[i] = (byte) i;
		}
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (byte[] fragment : new UDHFragmentation(message, 1, 140, false, false, Logger.getAnonymousLogger()).fragment()) {
			// The first 6 bytes of each fragment are skipped, and the rest is joined in fragment
			// order.
			payload.write(fragment, 6, fragment.length - 6);
		}
		assertArrayEquals(message, payload.toByteArray());
	}
}
