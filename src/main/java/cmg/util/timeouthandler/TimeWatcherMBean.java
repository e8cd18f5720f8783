package cmg.util.timeouthandler;

/**
 * Management interface of a {@link TimeWatcher}.
 */
public interface TimeWatcherMBean {

	int getSize();

	long getFirstElementTime();

	long getLastElementTime();

	void clear();
}
