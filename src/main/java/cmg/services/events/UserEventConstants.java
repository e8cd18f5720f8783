package cmg.services.events;

/**
 * The actions and outcomes that a user event records. Each is stored by its name and read back
 * with fromString.
 */
public interface UserEventConstants {

	public enum Action {
		UNKNOWN, USER_LOGIN, USER_LOGOUT, ADD_USER, EDIT_USER, REMOVE_USER, CHANGE_PASSWORD,
		EDIT_SYSTEM_PASSWORD_SETTINGS, ACKNOWLEDGE_ALARM, SEND_MESSAGE, STOP_NODE, TRACE_FILTER_SAVED,
		TRACE_FILTER_DELETED, TRACE_FILTER_STARTED, TRACE_FILTER_STOPPED;

		/**
		 * A name that is no action gives UNKNOWN.
		 */
		public static Action fromString(String name) {
			for (Action action : values()) {
				if (action.toString().equals(name)) {
					return action;
				}
			}
			return UNKNOWN;
		}
	}

	public enum Outcome {
		UNKNOWN, SUCCESS, FAILURE;

		/**
		 * A name that is no outcome gives UNKNOWN.
		 */
		public static Outcome fromString(String name) {
			for (Outcome outcome : values()) {
				if (outcome.toString().equals(name)) {
					return outcome;
				}
			}
			return UNKNOWN;
		}
	}
}
