package cmg.runtime.congestion.trigger.ot_t;

import cmg.runtime.congestion.trigger.TriggerManagement;

/**
 * Management interface of the trigger.
 */
public interface OTTriggerMBean extends TriggerManagement {
}
