package cmg.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the schedulable tasks of this process from one thread, which polls the planned
 * execution time of each task. A task added to run alone gets a thread of its own, so that a
 * slow run does not delay the other tasks.
 */
public class Scheduler {

	private static final Runner COMMON = new Runner("Scheduler");

	private static final Map<SchedulableTask, Runner> ALONE = new ConcurrentHashMap<SchedulableTask, Runner>();

	private Scheduler() {
	}

	public static void add(SchedulableTask task) {
		COMMON.add(task);
	}

	/**
	 * @param task the task
	 * @param alone true to run the task from a thread of its own
	 */
	public static void add(SchedulableTask task, boolean alone) {
		if (!alone) {
			add(task);
			return;
		}
		final Runner runner = new Runner("Scheduler " + task.getClass().getSimpleName());
		final Runner old = ALONE.put(task, runner);
		if (old != null) {
			old.terminate();
		}
		runner.add(task);
	}

	public static void remove(SchedulableTask task) {
		COMMON.remove(task);
		final Runner runner = ALONE.remove(task);
		if (runner != null) {
			runner.terminate();
		}
	}

	/**
	 * Removes every task; the scheduler runs tasks added later.
	 */
	public static void removeAll() {
		COMMON.removeAll();
		for (Iterator<Runner> it = ALONE.values().iterator(); it.hasNext();) {
			it.next().terminate();
			it.remove();
		}
	}

	/**
	 * Stops running tasks, so that none starts while the process exits.
	 */
	public static void stopRunningScheduler() {
		COMMON.terminate();
		for (Runner runner : ALONE.values()) {
			runner.terminate();
		}
	}

	/**
	 * The thread that polls a list of tasks.
	 */
	static final class Runner implements Runnable {

		/** The longest wait between two polls, so that changed plans are seen */
		private static final long MAX_WAIT = 200;

		/** The shortest wait, so that a task that stays due does not take the processor */
		private static final long MIN_WAIT = 10;

		private final String name;
		private final CopyOnWriteArrayList<SchedulableTask> tasks = new CopyOnWriteArrayList<SchedulableTask>();
		private final Object mutex = new Object();
		private Thread thread;
		private volatile boolean stopped = false;

		Runner(String name) {
			this.name = name;
		}

		void add(SchedulableTask task) {
			tasks.addIfAbsent(task);
			synchronized (mutex) {
				if (thread == null && !stopped) {
					thread = new Thread(this, name);
					thread.setDaemon(true);
					thread.start();
				}
				mutex.notifyAll();
			}
		}

		void remove(SchedulableTask task) {
			tasks.remove(task);
		}

		void removeAll() {
			tasks.clear();
		}

		void terminate() {
			stopped = true;
			tasks.clear();
			synchronized (mutex) {
				mutex.notifyAll();
			}
		}

		/**
		 * Runs each task whose time has come.
		 * @return the time to wait before the next poll
		 */
		long runDueTasks() {
			long wait = MAX_WAIT;
			for (SchedulableTask task : tasks) {
				if (stopped) {
					break;
				}
				long delay = task.getNextPlannedExecTime() - System.currentTimeMillis();
				if (delay <= 0) {
					try {
						task.execute();
					} catch (Throwable t) {
						Logger.getLogger(Scheduler.class.getName()).log(Level.SEVERE,
								"Scheduled task " + task.getClass().getName() + " failed: " + t, t);
					}
					delay = task.getNextPlannedExecTime() - System.currentTimeMillis();
				}
				wait = Math.min(wait, Math.max(delay, MIN_WAIT));
			}
			return wait;
		}

		public void run() {
			while (!stopped) {
				final long wait = runDueTasks();
				synchronized (mutex) {
					try {
						if (!stopped) {
							mutex.wait(wait);
						}
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}
}
