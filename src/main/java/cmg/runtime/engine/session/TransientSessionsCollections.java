/*
 * Keeps sessions in memory in a concurrent map keyed by session id, with an expiry watcher that
 * tells registered listeners when a session's time is up. The transaction methods do nothing, so
 * insert, update and remove take effect at once. raise and cease report failure or recovery
 * through Services notifications.
 */
package cmg.runtime.engine.session;

import cmg.services.Services;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExpiryListener;
import cmg.util.expirywatcher.ExtendedExpiryWatcher;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <code>TransientSessionsCollections</code> keeps sessions in memory.
 */

public class TransientSessionsCollections implements SessionsCollection,
		ExpiryListener {

	private Map<String, SessionData> sessions = new ConcurrentHashMap<String, SessionData>();
	private final ExtendedExpiryWatcher<SessionExpirable> myWatcher = new ExtendedExpiryWatcher<SessionExpirable>();

	@Override
	public SessionData find(final String id) {
		return sessions.get(id);
	}

	@Override
	public boolean remove(final Object context, final SessionData session) {
		// A subsession carries its main session's id as its related id, so removing it also
		// detaches it from the main session, if that is still stored.
		final SessionData oldSession = sessions.remove(session.getId());
		if (session.getRelatedSessionID() != null) {
			final SessionData mainSession = sessions.get(session.getRelatedSessionID());
			if (mainSession != null) {
				mainSession.removeSubsession(session);
			}
		}
		return (null != oldSession);
	}

	@Override
	public boolean remove(final String id) {
		return (null != this.sessions.remove(id));
	}

	@Override
	public int removeFromHost(final String host) {
		int i = 0;
		// Counts only removals that actually found an entry, so a session removed by another
		// thread during the loop is not counted twice.
		for (final SessionData session : this.sessions.values()) {
			if (host.equals(session.getOriginHost())
					&& null != this.sessions.remove(session.getId())) {
				i++;
			}
		}
		return i;
	}

	@Override
	public void clear() {
		this.sessions.clear();
	}

	@Override
	public Object beginTransaction() {
		// Memory needs no transaction, so the context is null and every method here ignores it.
		return null;
	}

	@Override
	public void rollbackTransaction(final Object context) {
	}

	@Override
	public void commitTransaction(final Object context) {
	}

	@Override
	public void terminate() {
		this.myWatcher.terminate();
	}

	public List<SessionData> readAhead(final int period) {
		final List<SessionData> expired = new ArrayList<SessionData>();
		SessionData session;
		for (final Iterator<SessionData> it = sessions.values().iterator();
				it.hasNext();) {
			session = it.next();
			// Picks sessions that time out before now plus period, including ones already past.
			// With period 5000, that is anything due in the next five seconds. Nothing is removed.
			if (session.getTimeoutTime() < System.currentTimeMillis() + period) {
				expired.add(session);
			}
		}
		return expired;
	}

	@Override
	public int removeFromConfig(final String config) throws SessionOperationException {
		// The config argument is not consulted: every stored session is cleared, and the count is
		// taken before clearing.
		final int size = this.sessions.size();
		this.sessions.clear();
		return size;
	}

	@Override
	public SessionData update(final Object context, final SessionData session) {
		this.sessions.put(session.getId(), session);
		return session;
	}

	@Override
	public SessionData insert(final Object context, final SessionData session) {
		return update(context, session);
	}

	@Override
	public Long getSize(final String config) {
		return Long.valueOf(sessions.size());
	}

	@Override
	public void raise(final String message) {
		Services.notify("SessionHandler",
				NotificationId.getNotificationId("SESSION_OPERATION_FAILURE"),
				message, "");
	}

	@Override
	public void cease() {
		Services.notify("SessionHandler",
				NotificationId.getNotificationId("SESSION_OPERATION_OK"), "",
				"");
	}

	@Override
	public void addListener(final ExpiryListener listener) {
		this.myWatcher.addListener(listener);
	}

	@Override
	public void setExpiry(final String id, final long expiryTime) {
		this.myWatcher.add(new SessionExpirable(id, expiryTime));
	}

	@Override
	public void expires(final Expirable expired) {
		// Drops the stored session whose expiry fired. A SessionPreExpirable passes the cast too,
		// because it extends SessionExpirable.
		sessions.remove(((SessionExpirable) expired).getId());
	}
}
