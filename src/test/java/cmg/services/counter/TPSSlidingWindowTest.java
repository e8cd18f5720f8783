package cmg.services.counter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TPSSlidingWindowTest {

	@Test
	public void transactionsPerSecondSpanTheSamplesThatTheWindowKeeps() {
		TPSSlidingWindow window = new TPSSlidingWindow(3);
		window.put(0, 0);
		assertEquals(0, window.getTPSValue());
		window.put(5000, 500);
		assertEquals(100, window.getTPSValue());
		window.put(10000, 1500);
		window.put(15000, 1500);
		// The first sample has left the window: 1000 transactions over the last 10 s.
		assertEquals(100, window.getTPSValue());
	}
}
