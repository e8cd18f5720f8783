package cmg.services.event.filter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.io.Serializable;

/**
 * This interface is in charge of filtering events to a specific event monitor.<br>
 * Implementing sub-classes may act on events given some constraint and return true if the event shall be discarded, false if not.
 * 
 */
public interface EventFilter extends Serializable {

	/**
	 * Called for each event and monitor on every send. Returning true withholds that event from
	 * this monitor only.
	 */
	boolean shallBeDiscarded(EventBody evt);

}
