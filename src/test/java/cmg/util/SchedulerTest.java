/*
 * Checks the static Scheduler and CriticalScheduler registries: a registered task is polled
 * through getNextPlannedExecTime and run through execute once that time has come, until it is
 * removed. Task plans its first run 50 ms after it is built and each later run 20 ms after the
 * previous one. It counts every run and any run before its first planned time. The CountDownLatch
 * lets a test wait for three runs instead of sleeping a fixed time.
 */
package cmg.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SchedulerTest {

	/** Runs every 20 ms; counts its runs, and the runs made before its first planned time. */
	static class Task extends SchedulableTask {
		final long start = System.currentTimeMillis();
		/**
		 * volatile because execute writes it and getNextPlannedExecTime reads it, possibly on
		 * different threads.
		 */
		volatile long next = start + 50;
		final AtomicInteger runs = new AtomicInteger();
		final AtomicInteger early = new AtomicInteger();
		final CountDownLatch three = new CountDownLatch(3);

		public void execute() {
			// A run before start + 50 means the scheduler ignored the planned time; the first test
			// requires none.
			if (System.currentTimeMillis() < start + 50) {
				early.incrementAndGet();
			}
			runs.incrementAndGet();
			three.countDown();
			next = System.currentTimeMillis() + 20;
		}

		public long getNextPlannedExecTime() {
			return next;
		}
	}

	@Test
	public void aTaskRunsWhenItsPlannedTimeHasComeUntilItIsRemoved() throws Exception {
		Task task = new Task();
		Scheduler.add(task);
		assertTrue(task.three.await(5, TimeUnit.SECONDS));
		Scheduler.remove(task);
		// The 100 ms pause lets a run already under way finish before the count is taken; the next
		// 200 ms span ten 20 ms periods, so any further run would show.
		Thread.sleep(100);
		int runs = task.runs.get();
		Thread.sleep(200);
		assertTrue(task.early.get() == 0);
		assertTrue(runs == task.runs.get());
	}

	@Test
	public void aFailingTaskDoesNotStopTheOthers() throws Exception {
		SchedulableTask failing = new SchedulableTask() {
			long next = 0;

			public void execute() {
				// The next time moves 10 s ahead before the throw, so the task fails once within
				// the test while the other task must still reach three runs.
				next = System.currentTimeMillis() + 10000;
				throw new IllegalStateException("fails");
			}

			public long getNextPlannedExecTime() {
				return next;
			}
		};
		Task task = new Task();
		CriticalScheduler.add(failing);
		CriticalScheduler.add(task);
		assertTrue(task.three.await(5, TimeUnit.SECONDS));
		CriticalScheduler.remove(failing);
		CriticalScheduler.remove(task);
	}

	@Test
	public void aTaskAddedToRunAloneIsNotHeldUpByASlowTask() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		SchedulableTask slow = new SchedulableTask() {
			public void execute() {
				try {
					// Holds the thread that runs it for up to 5 s, or until release is counted
					// down.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}

			public long getNextPlannedExecTime() {
				// A planned time of 0 keeps this task due on every poll.
				return 0;
			}
		};
		Task task = new Task();
		Scheduler.add(slow);
		Thread.sleep(50);
		// Added with true; per the test name it must run alone, reaching three runs within 2 s
		// while slow is still blocked.
		Scheduler.add(task, true);
		assertTrue(task.three.await(2, TimeUnit.SECONDS));
		Scheduler.remove(slow);
		Scheduler.remove(task);
		// Released only after both removals, so slow ends its blocked run without being run again.
		release.countDown();
	}
}
