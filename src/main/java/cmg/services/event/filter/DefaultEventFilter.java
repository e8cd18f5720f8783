package cmg.services.event.filter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Default event filter which never discards an event.
 * 
 */
public class DefaultEventFilter implements EventFilter {

	private static final long serialVersionUID = -5443801364534798401L;

	/**
	 * Keeps every event, so a monitor registered with this filter receives all events.
	 */
	@Override
	public boolean shallBeDiscarded(final EventBody evt) {
		return false;
	}

}
