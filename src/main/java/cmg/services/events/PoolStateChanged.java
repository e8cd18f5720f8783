package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Raised when a connection pool is connected, disconnected or has its settings updated. The pool
 * is named server@host.pool or node.pool.
 */
public class PoolStateChanged extends EventBody {

	private static final long serialVersionUID = 1L;

	public enum State {
		CONNECTED, DISCONNECTED, UPDATED
	}

	private final State myState;
	private final String myPoolName;

	public PoolStateChanged(State state, String poolName) {
		super();
		myState = state;
		myPoolName = poolName;
	}

	public State getState() {
		return myState;
	}

	public String getPoolName() {
		return myPoolName;
	}

	@Override
	public String toString() {
		return "<PoolStateChanged> " + myPoolName + "," + myState;
	}
}
