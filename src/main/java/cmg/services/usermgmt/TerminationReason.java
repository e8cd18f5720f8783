package cmg.services.usermgmt;

/**
 * Why a user's session is terminated.
 */
public enum TerminationReason {
	UNDEFINED, LOGGED_OUT, DELETED, DEMOTED
}
