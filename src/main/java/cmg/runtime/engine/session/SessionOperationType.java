package cmg.runtime.engine.session;

/**
 * What a request does to its session. The state number is what a session stores; -1 is a
 * session that has no state yet.
 */
public enum SessionOperationType {
	UNKNOWN(-1),
	BEGIN(1),
	CONTINUE(2),
	END(3),
	EVENT(4),
	BEGIN_OR_CONTINUE(5);

	private final int state;

	private SessionOperationType(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	/**
	 * @return the type stored as the given state, UNKNOWN for any other number
	 */
	public static SessionOperationType getType(int state) {
		for (SessionOperationType type : values()) {
			if (type.state == state) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
