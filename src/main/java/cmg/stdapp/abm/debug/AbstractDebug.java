package cmg.stdapp.abm.debug;

import cmg.protocols.abm.messages.AbmMessage;

import java.util.TimerTask;

/**
 * Follows the ABM requests of an activity from sending to answer or expiry; run is called by the
 * activity's debug timer.
 */
public abstract class AbstractDebug extends TimerTask {

	public abstract void cleanup();

	public abstract void addMessage(AbmMessage message);

	public abstract void expireMessage(String id);

	public abstract void removeMessage(String id);
}
