/*
 * Each charging field is stored as an ordinary map-event entry under a fixed string key. Setting a
 * field therefore goes through MapEventImpl's put, and the change is recorded for the trace while
 * the trace indicator is enabled. The field can then be read or removed like any other parameter.
 */
package cmg.services.mapevent.ontop;

import cmg.services.mapevent.MapEventImpl;
import cmg.services.mapevent.TraceIndicator;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop.ChargingRequestEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

/**
 * The map event of a charging request (charge, check, rate or refund): its fields are
 * parameters of the event.
 */
public class ChargingRequestEventImpl extends MapEventImpl implements ChargingRequestEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys are the parameter names that the fields sit under, so getParameter with the same
	 * name returns them, and renaming one changes what other activities find.
	 */
	private static final String KEY_ACTION = "action";
	private static final String KEY_SUBSCRIBER_ID = "subscriberId";
	private static final String KEY_SUBSCRIBER_LOCATION = "subscriberLocation";
	private static final String KEY_TRANSACTION_ID = "transactionId";
	private static final String KEY_UNITS = "units";

	/**
	 * The broker and indicator are passed up so that getParameter can fall back to the name spaces
	 * and put can record changes.
	 */
	public ChargingRequestEventImpl(NameSpaceBroker nameSpaceBroker, TraceIndicator traceIndicator) {
		super(nameSpaceBroker, traceIndicator);
	}

	public void setAction(String action) {
		put(KEY_ACTION, action);
	}

	public void setSubscriberId(String subscriberId) {
		put(KEY_SUBSCRIBER_ID, subscriberId);
	}

	public String getSubscriberId() {
		// This reads the entry directly rather than through getParameter, so a missing subscriber
		// id gives null without a name-space lookup, and a non-String value under this key throws
		// ClassCastException.
		return (String) get(KEY_SUBSCRIBER_ID);
	}

	public void setSubscriberLocation(String subscriberLocation) {
		put(KEY_SUBSCRIBER_LOCATION, subscriberLocation);
	}

	public void setTransactionId(String transactionId) {
		put(KEY_TRANSACTION_ID, transactionId);
	}

	public void setUnits(String units) {
		put(KEY_UNITS, units);
	}
}
