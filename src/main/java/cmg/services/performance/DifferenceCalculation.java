/*
 * Reports the change in the first argument since the previous evaluation, with no decimals; the
 * first call subtracts the zero baseline.
 */
package cmg.services.performance;

class DifferenceCalculation implements Calculate
{
  public static final String CALC_TYPE = "CALC_DIFF";


  public double calculate(double[] currentValue, double[] lastValue)
  {
    return currentValue[0] - lastValue[0];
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
