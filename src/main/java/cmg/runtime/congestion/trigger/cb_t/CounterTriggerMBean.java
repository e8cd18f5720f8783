package cmg.runtime.congestion.trigger.cb_t;

import cmg.runtime.congestion.trigger.TriggerManagement;

import java.util.List;

/**
 * Management interface of the trigger.
 */
public interface CounterTriggerMBean extends TriggerManagement {

	List<String> getCounterNames();
}
