package cmg.runtime.engine.transaction;

import cmg.services.Activity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityMasterInterface;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEntry;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * One step of a transaction's trace: the activity it came from, the activity it went to (the
 * owner of the step), the transaction's state and, when traced at that level, its map event
 * with the changes made to it in the step.
 */
public class TraceEntry {

	private final Activity previousActivity;
	private final Activity owner;
	private final TransactionState state;
	private final MapEvent event;
	private final long globalId;
	private final long traceSequence;
	private final Level level;
	private final long timestamp = System.currentTimeMillis();
	private final List<MapEntry> traceEntries;

	public TraceEntry(Activity previousActivity, ActivityMasterInterface owner, TransactionState state,
			MapEvent event, long globalId, long traceSequence, Level level) {
		this.previousActivity = previousActivity;
		this.owner = (Activity) owner;
		this.state = state;
		this.event = event;
		this.globalId = globalId;
		this.traceSequence = traceSequence;
		this.level = level;
		// The changes made to the event since the previous step belong to this step.
		this.traceEntries = event == null ? Collections.<MapEntry>emptyList() : event.getAndResetTraceEntries();
	}

	public Activity getPreviousActivity() {
		return previousActivity;
	}

	public Activity getOwner() {
		return owner;
	}

	public TransactionState getState() {
		return state;
	}

	public MapEvent getEvent() {
		return event;
	}

	public long getTraceSequence() {
		return traceSequence;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * @return the changes made to the event in the step
	 */
	public List<MapEntry> gettTraceEntries() {
		return traceEntries;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
