/*
 * Passes the first argument's current value through unchanged with no decimals; the previous value
 * is ignored.
 */
package cmg.services.performance;

class NoneCalculation implements Calculate
{
  public static final String CALC_TYPE = "CALC_NONE";

  public double calculate(double[] currentValue, double[] lastValue)
  {
    return currentValue[0];
  }

  public int getPrecision()
  {
    return 0;
  }

  public String getUnit()
  {
    return "";
  }
}
