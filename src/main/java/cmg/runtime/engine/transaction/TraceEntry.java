package cmg.runtime.engine.transaction;

import cmg.services.Activity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityMasterInterface;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.logging.Level;

/**
 * One step of a transaction's trace: the activity it came from, the one it went to, its state
 * and (when traced) its map event.
 */
public class TraceEntry {

	private final Activity fromActivity;
	private final ActivityMasterInterface toActivity;
	private final TransactionState state;
	private final MapEvent event;
	private final long globalId;
	private final long sequence;
	private final Level level;
	private final long timeStamp = System.currentTimeMillis();

	public TraceEntry(Activity fromActivity, ActivityMasterInterface toActivity, TransactionState state,
			MapEvent event, long globalId, long sequence, Level level) {
		this.fromActivity = fromActivity;
		this.toActivity = toActivity;
		this.state = state;
		this.event = event;
		this.globalId = globalId;
		this.sequence = sequence;
		this.level = level;
	}
}
