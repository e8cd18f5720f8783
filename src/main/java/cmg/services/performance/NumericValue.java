/*
 * Base class for Values that name one counter: getValue looks the name up in the current counter
 * map and returns its value, or prints a warning and returns 0 when the name is absent.
 */
package cmg.services.performance;

import cmg.services.counter.Counter;

import java.util.Map;

abstract class NumericValue implements Value
{

  private String theCounterName;

  public NumericValue(String counterName)
  {
    theCounterName = counterName;
  }

  public String getCounterName()
  {
    return  theCounterName;
  }

  protected long getValue( Map<String, Counter> counterSource)
  {
    Counter counter = counterSource.get(getCounterName());
    if (counter != null)
    {
      return counter.getValue();
    }
    System.out.println("Counter : "+getCounterName()+" is missing!!!");
    return 0L;
  }


}
