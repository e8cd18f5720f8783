/*
 * Subtracts the named counter's current value from an argument's running total; a missing counter
 * subtracts 0.
 */
package cmg.services.performance;

import cmg.services.counter.Counter;

import java.util.Map;

class MinusValue extends NumericValue
{
  public MinusValue(String name)
  {
    super(name);
  }

  public double evaluate(double value, Map<String, Counter> counterSource)
  {
    return value - getValue(counterSource);
  }


}
