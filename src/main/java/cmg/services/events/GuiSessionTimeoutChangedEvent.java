/*
 * Event body carrying GUI session timeout settings: whether the timeout is enabled, the timeout
 * value and a SessionLockMode. All three are set once in the constructor and are only read through
 * getters.
 */
package cmg.services.events;

import cmg.services.usermgmt.SessionLockMode;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public class GuiSessionTimeoutChangedEvent extends EventBody {

	private static final long serialVersionUID = 169911791160479718L;
	
	// used for Session Time out purpose
	private int myGuiSessionTimeout;
	private boolean myGuiSessionTimeoutEnabled;
	private SessionLockMode myGuiSessionTimeoutLockMode;
	
	
	/**
	 * Constructor
	 */
	public GuiSessionTimeoutChangedEvent(boolean guiSessionTimeoutEnabled, int guiSessionTimeout, SessionLockMode guiSessionTimeoutLockMode) {
		myGuiSessionTimeoutEnabled = guiSessionTimeoutEnabled;
		myGuiSessionTimeout = guiSessionTimeout;
		myGuiSessionTimeoutLockMode = guiSessionTimeoutLockMode;
	}
	
	/**
	 * Returned exactly as given. The constructor checks neither range nor units, and keeps the
	 * value even when the enabled flag is false.
	 */
	public int getGuiSessionTimeout() {
		return myGuiSessionTimeout;
	}

	public boolean isGuiSessionTimeoutEnabled() {
		return myGuiSessionTimeoutEnabled;
	}
	
	public SessionLockMode getGuiSessionTimeoutLockMode() {
		return myGuiSessionTimeoutLockMode;
	}
}
