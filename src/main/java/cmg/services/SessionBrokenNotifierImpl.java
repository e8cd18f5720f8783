package cmg.services;

import java.util.LinkedList;
import java.util.List;

public class SessionBrokenNotifierImpl implements SessionBrokenNotifier {

	private List<SessionBrokenListener> mSessionBrokenListeners = new LinkedList<SessionBrokenListener>();

	@Override
	public synchronized void register(SessionBrokenListener aSessionBrokenListener ) {
		mSessionBrokenListeners.add( aSessionBrokenListener );
	}

	@Override
	public synchronized void unregister(SessionBrokenListener aSessionBrokenListener) {
		mSessionBrokenListeners.remove( aSessionBrokenListener );
	}

	/**
	 * register and unregister are synchronized with notify. A listener must not register or unregister
	 * from inside broken(), because the loop's iterator would then throw
	 * ConcurrentModificationException.
	 */
	@Override
	public synchronized void notify(String aName) {
		for (SessionBrokenListener sBL : mSessionBrokenListeners) {
			sBL.broken(aName);
		}
	}	
}
