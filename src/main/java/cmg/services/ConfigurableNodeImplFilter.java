/*
 * Lets the handler that EventDelegator finds for an event decide whether that event is discarded.
 * Events with no matching handler are always kept.
 */
package cmg.services;

import cmg.services.event.EventDelegator;
import cmg.services.event.EventHandle;
import cmg.services.event.filter.EventFilter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

class ConfigurableNodeImplFilter implements EventFilter {

	private static final long serialVersionUID = -5694843775990770781L;

	
	public boolean shallBeDiscarded(EventBody evt) {
    	EventHandle handle = null;
    	        
    	if ((handle = EventDelegator.getinstance().findHandler(evt)) != null) {
    		return handle.discardEvent(evt);
    	}
    	
    	return false;
	}
	
}
