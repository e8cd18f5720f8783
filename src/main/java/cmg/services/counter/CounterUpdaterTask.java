package cmg.services.counter;

/**
 * A part that keeps level counters and updates them when the counter handler asks.
 */
public interface CounterUpdaterTask {

	void updateCounters();
}
