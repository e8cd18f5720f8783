package cmg.services.performance;

import cmg.services.counter.Counter;

import java.util.Map;

/**
 * One term of a dynamic counter's argument: it folds a counter's value into the running result.
 */
interface Value
{
  public double evaluate(double value, Map<String, Counter> counterSource);
}
