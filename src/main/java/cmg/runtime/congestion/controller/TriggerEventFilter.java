package cmg.runtime.congestion.controller;

import cmg.runtime.congestion.event.TriggerEvent;
import cmg.services.event.filter.EventFilter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Filter used for the Traffic Controller to filter out trigger
 * events for interesting configurations. This filter only passes
 * <code>TriggerEvent</code> instances.
 */
class TriggerEventFilter implements EventFilter {
    /** The serial version unique ID. */
    private static final long serialVersionUID = 2818914064228479140L;

    /**
     * @param evt The event to chech.
     * @return <b>false</b> for <code>TriggerEvent</code> instances, <b>true</b> otherwise.
     * 
     * @see cmg.services.event.filter.EventFilter#shallBeDiscarded(com.ericsson.cm.common.messagingframework.javabeans.EventBody)
     */
    public boolean shallBeDiscarded(EventBody evt) {
        // Returning false keeps the event, so only TriggerEvent instances reach
        // TrafficController.handle, which casts without checking the type.
        if(evt instanceof TriggerEvent)
            return false;
        else
            return true;
    }
}
