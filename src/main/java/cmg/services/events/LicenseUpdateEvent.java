package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Event signalling a license update.
 */
public class LicenseUpdateEvent extends EventBody {

	/**
	 * No fields are declared, so the event type alone signals the update.
	 */
	private static final long serialVersionUID = -4177411389269370917L;
}
