package cmg.mgmt.alarm.event;

import cmg.services.event.filter.EventFilter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * This filter passes events of the following type 
 * <ul>
 * <li>{@link AlarmProfileEvent} </li>
 * <li>{@link AlarmConfigEvent} </li>
 * </ul>
 */
public class AlarmHandlerFilter implements EventFilter {

	private static final long serialVersionUID = -7254301744066647271L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shallBeDiscarded(final EventBody event) {
		// Only config and profile events pass. Every other type is discarded, and so is null,
		// since instanceof is false for it.
		if( event instanceof AlarmConfigEvent ||
			event instanceof AlarmProfileEvent )
			return false;
		else
			return true;
	}

}
