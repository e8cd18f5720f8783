/*
 * Issues session ids and keeps each pending HttpRequestSession in a map keyed by that id, then
 * starts transactions for incoming requests. The id counter and the map are static, so every
 * handler instance, whatever its port, shares them; only the logger is per instance. sendRequest
 * turns an HttpRequest into an event that carries the request's parameters and its session id, and
 * begins the given transaction with it.
 */
package cmg.stdapp.http.server;

import cmg.runtime.engine.transaction.MasterTransaction;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HttpSessionHandler hands out session ids and keeps the pending session requests in a map keyed by session id.
 * 
 */
public class HttpSessionHandler {

	private static AtomicInteger sessionID = new AtomicInteger();
	/**
	 * ConcurrentHashMap rejects null keys, so null ids throw NullPointerException in the calls
	 * that use them.
	 */
	private static Map<Integer, HttpRequestSession> pendingSessionRequests = new ConcurrentHashMap<Integer, HttpRequestSession>();
	private Logger myLogger;

	public HttpSessionHandler(Logger logger) {
		myLogger = logger;
	}

	public HttpRequestSession getPendingRequest(Integer id) {
		//If pending sessions does not have the key id, null is returned
		try {
			// A null id makes containsKey throw; the catch turns that into a null result.
			if (!pendingSessionRequests.containsKey(id)) {
				return null;
			} else {
				return pendingSessionRequests.get(id);
			}
		} catch (Exception exception) {

			if (myLogger.isLoggable(Level.FINER))
				myLogger.finer("Pending sessions did not contain key " + id);
			return null;
		}

	}

	public Integer getSessionID() {
		// At Integer.MAX_VALUE the counter is reset to 0 under a lock, so the next id is 1;
		// otherwise the id is one more than the last, for example 41 after 40.
		if (sessionID.get() == Integer.MAX_VALUE) {
			// Assigning new ID range
			synchronized (sessionID) {
				if (sessionID.get() == Integer.MAX_VALUE)
					sessionID.compareAndSet(Integer.MAX_VALUE, 0);
				return nextSessionID();
			}
		} else {
			return nextSessionID();
		}
	}

	private static int nextSessionID() {
		while (true) {
			int current = sessionID.get();
			// compareAndSet retries on contention, so two concurrent callers never receive the
			// same value; MAX_VALUE wraps straight to 1, so 0 is never returned.
			int next = current == Integer.MAX_VALUE ? 1 : current + 1;
			if (sessionID.compareAndSet(current, next))
				return next;
		}
	}

	public void addSessionPendingRequest(HttpRequestSession requestSession) {
		// Adds a new session request
		Integer key = requestSession.getSessionID();
		try {
			// An existing entry with the same id is replaced; only a FINER message records it.
			if (pendingSessionRequests.containsKey(key)) {

				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("A request with id " + key + " already exists. This will replace the existing one.");
				}
			}
		} catch (Exception exception) {

			// A null id makes containsKey throw, so nothing is stored and the method returns
			// early.
			myLogger.log(Level.SEVERE, "Failed to put pending request " + (key != null ? key.intValue() + "" : "null") + " in container. ", exception);
			return;
		}
		// Now, attempt to put key and requestSession in map.
		try {
			pendingSessionRequests.put(key, requestSession);
		} catch (Exception exception) {

			myLogger.log(Level.SEVERE, "Failed to put pending request " + (key != null ? key.intValue() + "" : "null") + " in container.",
					exception);
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Added session " + requestSession.getSessionID().intValue() + " to sessionHandler. Number of sessions: "
					+ pendingSessionRequests.size());
		}
	}

	public void removePendingRequest(Integer id) {
		// A null id throws NullPointerException here.
		pendingSessionRequests.remove(id);

	}

	public boolean sendRequest(HttpRequest request, MasterTransaction transaction) {

		try {
			MapEvent event = transaction.getTransactionInitiator().getActivity().getEventFactory().createEvent();
			// The request's parameter container becomes the event's parameters, and the session id
			// is added so the response can later be matched to its pending session.
			event.setParameterContainer(request.parameters);
			event.addParameter("HTTPSessionID", request.getSessionID());
			transaction.begin(event);
			return true;
		} catch (Exception exception) {
			myLogger.log(Level.SEVERE, "Failed to begin transaction in Http frontend", exception);
			return false;
		}
	}
}
