package cmg.services.counter;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Sent to the manager by a server at intervals: the server's counters as they stand.
 */
public class RuntimeStatisticsEvent extends EventBody {

	private static final long serialVersionUID = 1L;

	private final String serverIdentifier;
	private final List<Counter> counters;

	public RuntimeStatisticsEvent(String serverIdentifier) {
		this.serverIdentifier = serverIdentifier;
		this.counters = new ArrayList<Counter>(CounterHandler.getInstance().getCounters());
	}
}
