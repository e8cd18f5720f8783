package cmg.services.events;

import cmg.services.User;
import cmg.services.usermgmt.TerminationReason;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * <p>
 * Event used in order to send a request for session termination.
 * </p>
 * 
 */
public class TerminateSessionEvent extends EventBody {

	/**
	 * The user name and the User object are stored independently. Nothing here checks that they
	 * refer to the same user, or that either is non-null.
	 */
	private static final long serialVersionUID = -2726396189097554904L;
	// Contain the name of the user who needs to be logged off
	private final String myUserName;
	// Contains the reference of the user object
	private final User myUser;
	// Contains the reason for log off
	private final TerminationReason myTerminationReason;

	/**
	 * Creates a TerminateSessionEvent
	 * 
	 * @param usrName
	 *            The name of the user that owns the session
	 * @param user
	 *            The user object
	 * @param terminateReason
	 *            The reason of session termination
	 */
	public TerminateSessionEvent(final String usrName, final User user, final TerminationReason terminateReason) {
		super();
		myUserName = usrName;
		myUser = user;
		// Receivers read the reason through getTerminationReason.
		myTerminationReason = terminateReason;
	}

	public TerminationReason getTerminationReason() {
		return myTerminationReason;
	}

	public String getUserName() {
		return myUserName;
	}

	public User getAUser() {
		return myUser;
	}
}
