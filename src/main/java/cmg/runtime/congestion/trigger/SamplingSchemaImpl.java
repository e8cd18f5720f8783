package cmg.runtime.congestion.trigger;

/**
 * Simple implementation of the SamplingSchema interface.
 * 
 */
public class SamplingSchemaImpl implements SamplingSchema {

	/**
	 * Holds the size of the window.
	 */
	private final int size;

	/**
	 * Holds the sampling interval.
	 */
	private final long interval;

	
	/**
	 * Create a Instance of a SamplingSchema.
	 * 
	 * @param pWindowSize the size of the sampling window
	 * @param pSamplingsInterval the interval of the sampling.
	 */
	public SamplingSchemaImpl( final int pWindowSize, final long pSamplingsInterval ) {
		// Stored as given with no range check, so zero or negative values pass through to callers.
		size = pWindowSize;
		interval = pSamplingsInterval;
	}

	/**
	 * @see cmg.runtime.congestion.trigger.SamplingSchema#getSamplingInterval()
	 */
	public long getSamplingInterval() {
		return interval;
	}

	/**
	 * @see cmg.runtime.congestion.trigger.SamplingSchema#getWindowSize()
	 */
	public int getWindowSize() {
		return size;
	}

}
