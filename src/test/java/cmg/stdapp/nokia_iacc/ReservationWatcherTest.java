package cmg.stdapp.nokia_iacc;

import static org.junit.Assert.assertEquals;

import java.util.logging.Logger;

import org.junit.Test;

/**
 * The watcher of the IACC reservations stops while reservations are still pending, so that the
 * front end can be deactivated.
 */
public class ReservationWatcherTest {

	@Test(timeout = 5000)
	public void aWatcherWithReservationsPendingStops() {
		ReservationWatcher watcher = new ReservationWatcher(null, Logger.getLogger("test"), 60000);
		watcher.add("order1", System.currentTimeMillis() + 60000);
		watcher.stopRunning();
		assertEquals(-1, watcher.getSessionTimeLeft("order1"));
	}
}
