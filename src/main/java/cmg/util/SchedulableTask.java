package cmg.util;

/**
 * A task that a scheduler runs each time its planned execution time has come. The task plans
 * its next run itself (typically in execute); a task whose time does not move runs on every
 * poll of the scheduler until it is removed.
 */
public abstract class SchedulableTask {

	public abstract void execute();

	/**
	 * @return the time in milliseconds at or after which the task is to run next
	 */
	public abstract long getNextPlannedExecTime();
}
