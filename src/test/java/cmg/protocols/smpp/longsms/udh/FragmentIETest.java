package cmg.protocols.smpp.longsms.udh;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FragmentIETest {

	@Test
	public void concatenationHeaderIsTagLengthReferenceTotalSequence() {
		FragmentIE ie = new FragmentIE((byte) 7, (byte) 3, (byte) 2);
		assertArrayEquals(new byte[] {0x00, 0x03, 7, 3, 2}, ie.getBytes());
		FragmentIE read = new FragmentIE(new byte[] {9, 4, 1});
		assertArrayEquals(new byte[] {0x00, 0x03, 9, 4, 1}, read.getBytes());
	}
}
