package cmg.runtime.congestion.trigger;

/**
 * How a trigger samples its value: the interval between samples and the number of samples
 * that it averages over.
 */
public interface SamplingSchema {

	long getSamplingInterval();

	int getWindowSize();
}
