/*
 * Drives ExpiryWatcher threads with Session entries whose expiry TimeStamp is built from a time
 * and the session id. Once started, the watcher calls each listener's expires as entries fall due,
 * in time order. Adding an entry whose id is already held replaces the older one, so the old time
 * never fires. terminate must end the thread even when called right after start.
 */
package cmg.util.expirywatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExpiryWatcherTest {

	static class Session extends AbstactExpirable implements ExtendedExpirable {
		private final String id;
		private final TimeStamp expiry;

		Session(String id, long expiry) {
			this.id = id;
			this.expiry = new TimeStamp(expiry, id);
		}

		public TimeStamp getExpiryTime() {
			return expiry;
		}

		/**
		 * Left empty because the test sees expiries only through the listener.
		 */
		public void expire() {
		}

		public String getId() {
			return id;
		}
	}

	@Test
	public void entriesExpireInTheOrderOfTheirTimesAndAReplacedEntryNotAtItsOldTime() throws Exception {
		final long now = System.currentTimeMillis();
		final List<String> expired = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch three = new CountDownLatch(3);
		ExtendedExpiryWatcher<Session> watcher = new ExtendedExpiryWatcher<Session>();
		watcher.addListener(new ExpiryListener() {
			public void expires(Expirable entry) {
				expired.add(((Session) entry).getId());
				three.countDown();
			}
		});
		watcher.start();
		watcher.add(new Session("late", now + 300));
		watcher.add(new Session("early", now + 100));
		// Two entries due at the same time are both kept.
		watcher.add(new Session("twin", now + 100));
		watcher.add(new Session("same", now + 100));
		// Re-adding "same" with a time 10 s ahead replaces its 100 ms entry, so "same" never shows
		// in the expired list yet containsKey still finds it.
		watcher.add(new Session("same", now + 10000));
		assertTrue(three.await(5, TimeUnit.SECONDS));
		// The exact list shows that the two entries due at 100 ms fired before "late" at 300 ms,
		// and that nothing else fired.
		assertEquals("[early, twin, late]", expired.toString());
		assertTrue(watcher.containsKey("same"));
		watcher.terminate();
	}

	@Test
	public void aWatcherTerminatedRightAfterItsStartEnds() throws Exception {
		ExpiryWatcher<Session> watcher = new ExpiryWatcher<Session>();
		watcher.start();
		watcher.terminate();
		// The join is bounded at 5 s, so a terminate lost before the run loop starts fails the
		// isAlive check instead of hanging the test.
		watcher.join(5000);
		assertFalse(watcher.isAlive());
	}
}
