/*
 * Holds one output column: its name, its calculation type and a list of arguments, each a sequence
 * of Values folded left starting from 0. Each evaluation passes the current argument values and
 * the previous ones to the calculation, then keeps the current ones as the new baseline.
 */
package cmg.services.performance;

import cmg.services.counter.Counter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DynamicCounter
{

  public String counterName;

  private List<List<Value>> calcArguments = new ArrayList<List<Value>>();

  /**
   * Starting baseline of three zeros, so calculations that read index 0 see 0 on the first call.
   */
  public double[] lastValues = {0,0,0};

  public double value;

  public Calculate calculationType;

  public DynamicCounter()
  {
  }

  public double calculateValue( Map<String, Counter> currentCounters )
  {
    double[] evaluatedArgs = new double[calcArguments.size()];

    for (int i = 0; i < calcArguments.size(); i++)
    {
      List<Value> argumentToEval = calcArguments.get(i);
      double calcValue = 0.0;
      for (Value val : argumentToEval)
      {
        calcValue = val.evaluate(calcValue, currentCounters);
      }
      evaluatedArgs[i] = calcValue;
    }

    double calculatedValue = calculationType.calculate(evaluatedArgs, lastValues);
    lastValues = evaluatedArgs;
    return calculatedValue;
  }
  public void addCalcArgument( List<Value> argument )
  {
    calcArguments.add(argument);
  }


}
