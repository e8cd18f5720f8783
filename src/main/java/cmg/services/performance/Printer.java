/*
 * Prints dynamic counter values for one configuration on one node, repeating at a fixed pause.
 * Each loop pass sleeps, rereads the counters through CounterPrinter, evaluates definedCounters
 * against them and prints the results. The values computed before the loop are never printed.
 */
package cmg.services.performance;

import cmg.services.ConfigurableNode;
import cmg.services.counter.Counter;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

import java.util.List;
import java.util.Map;

class Printer implements Runnable
{
    private ConfigurableNode cNode;
    private List<DynamicCounter> definedCounters;
    private ConfigId id;
    
    private long time;
    private long repeats;
    /**
     * time is the pause in seconds between prints. repeats is the number of prints.
     */
    public Printer(List<DynamicCounter> definedCounters, ConfigurableNode node, ConfigId id, long time, long repeats)
    {
        this.definedCounters = definedCounters;
        this.id = id;
        this.time = time;
        this.repeats = repeats;
        this.cNode = node;
    }

    @Override
    public void run()
    {
        Map<String, Counter> counters = CounterPrinter.getCounters(cNode, id);
        addSimulationCounters(counters);
        List<Double> calculatedValues = CounterPrinter.calculate(counters, definedCounters);
        
        // A non-positive repeat count means run until the thread is stopped
        boolean infiniteRun = false;
        if (repeats <= 0)
        {
            infiniteRun = true;
        }
        
        int counter = 0;
        while (infiniteRun || counter < repeats)
        {
            if (!infiniteRun)
            {
                counter++;
            }
            try {
                // An interrupt is swallowed, so it only cuts the current pause short and the loop
                // keeps running.
                Thread.sleep(time * 1000);
            } catch (Exception e)
            {
                
            }
            counters = CounterPrinter.getCounters(cNode, id);
            addSimulationCounters(counters);
            calculatedValues = CounterPrinter.calculate(counters, definedCounters);
            CounterPrinter.printCalculatedValues(id, calculatedValues, definedCounters);
      }
    }
    
    private void addSimulationCounters(Map<String, Counter> counters) {
        
    }
}
