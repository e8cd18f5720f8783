package cmg.services.performance;

/**
 * Calculate transactions (TPS) based on counter values.
 */

class TimeUnitCalculation implements Calculate
{
	/**
	  * The (presentation) type of calculation.
	  */	 
	public static final String CALC_TYPE = "CALC_TIME";
	
	/**
	 * Always replaced by the constructor argument.
	 */
	private long seconds = 10;
	
	/**
	 * Constructor
	 * 
	 * @param time - time in seconds
	 */
	public TimeUnitCalculation(long time)
	{
		seconds = time;	
	}
	
	/**
	 * Implements the TPS calculation from counter information.
	 * Will do the following: (currentValue - lastValue) / secondsTillnextMeasurement
	 * 
	 * @param lastValue
	 * @param currentValue
	 * @return calculated difference
	 */
	@Override
	public double calculate(double[] currentValue, double[] lastValue)
	{	
		// Example: 1000 then 1250 over 10 seconds gives 25.0 per second. The division is done in
		// double, so seconds of 0 yields Infinity or NaN rather than an exception.
		return((currentValue[0] - lastValue[0]) / seconds);
	}

	/**
	 * Returns how many digits to display on the screen in the result.
	 * 
	 * @return The number <code>2</code> as an integer. 
	 */
	@Override
	public int getPrecision()
	{
		return(2);
	}	
	
	/**
	 * The unit of the result.
	 * 
	 * @return The String <code>/s</code> 
	 */
	@Override
	public String getUnit()
	{
		return(" /s");
	}
}
