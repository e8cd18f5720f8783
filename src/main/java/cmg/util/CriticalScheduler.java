package cmg.util;

/**
 * Runs the tasks that a server cannot do without (starting jobs, watching memory and disk)
 * from a thread of their own, apart from the ordinary scheduler's tasks.
 */
public class CriticalScheduler {

	private static final Scheduler.Runner RUNNER = new Scheduler.Runner("Critical Scheduler");

	private CriticalScheduler() {
	}

	public static void add(SchedulableTask task) {
		RUNNER.add(task);
	}

	public static void remove(SchedulableTask task) {
		RUNNER.remove(task);
	}
}
