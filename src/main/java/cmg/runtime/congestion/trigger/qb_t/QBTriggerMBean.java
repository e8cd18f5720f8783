package cmg.runtime.congestion.trigger.qb_t;

import cmg.runtime.congestion.trigger.TriggerManagement;

/**
 * Management interface of the trigger.
 */
public interface QBTriggerMBean extends TriggerManagement {
}
