package cmg.services.performance;

/**
 * How a dynamic counter turns the evaluated arguments of this and the last reading into the value
 * that is printed, with its precision and unit.
 */
interface Calculate
{
  public double calculate(double[] currentValue, double[] lastValue);

  public int getPrecision();

  public String getUnit();
}
