package cmg.services.events;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Notification of configured lock state changed.
 */
public class LockEvent extends EventBody {


	private static final long serialVersionUID = -5661391008072617576L;
	/**
	 * True for lock, false for unlock.
	 */
	private final boolean locked;
	private final ConfigId id;
	
	/**
	 * @return true if changed to locked.
	 */
	public boolean wasLock() {
		return locked;
	}
	
	/**
	 * Create an event to notify that this config has been locked or unlocked.
	 * 
	 * @param id the configuration that changed state
	 * @param lock true if lock, else unlock
	 */
	public LockEvent(ConfigId id, boolean lock) {
		this.id = id;
		locked = lock;
	}
	
	@Override
	public String toString() {
		// Shows the config id and the raw lock flag.
		return "<LockEvent> "+id+": "+locked;
	}

	/**
	 * @return The config id for the lock event.
	 */
	public ConfigId getConfigId() {
		return id;
	}
}
