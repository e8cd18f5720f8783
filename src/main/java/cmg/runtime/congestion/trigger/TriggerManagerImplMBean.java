package cmg.runtime.congestion.trigger;

import java.util.List;

/**
 * Management interface of the trigger manager.
 */
public interface TriggerManagerImplMBean {

	List<String> getRegistredTriggers();
}
