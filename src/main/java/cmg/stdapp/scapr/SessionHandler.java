package cmg.stdapp.scapr;

import cmg.protocols.radius.RadiusPacketAttr;
import cmg.services.counter.Counter;
import cmg.util.timeouthandler.TimeWatcher;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class holds and handles active RADIUS sessions. It provides basic
 * function to match RADIUS datagram to session. Also it matches active session with
 * a node that is reporting. 
 */
public class SessionHandler {

	/* Contains the last assigned session identifier */
	private long sessionIdentifer;

	/* Packet that was discarded by the SessionHandler */
	private int discardedPackets = 0;

	/* Holds all sessions currently active */
	private Map<String, Session> sessions = new Hashtable<String, Session>();

	/* all active sessions origin states */
	private Map<String, Integer> originStates = new HashMap<String, Integer>();

	/* A reference to the Sender */
	private Sender sender;

	/* The timeout watcher */
	private TimeWatcher timeoutWatcher;

	/* Counter that counts sessions */
	private Counter sessionCounter;

	/* The logger */
	private Logger myLogger;

	/* Used by sessionHandler to obtain new session ID's */
	public final static Object mutex = new Object();

	/* Constructor */
	public SessionHandler(Sender sender, TimeWatcher timeoutWatcher, Counter sCounter, Logger parentLogger) {
		myLogger = parentLogger;
		sessionCounter = sCounter;
		this.sender = sender;
		this.timeoutWatcher = timeoutWatcher;
		sessionIdentifer = 0;
	}

	/*
	 * Creates a new session, assigns a new session id and returns it
	 */
	public Session createSession() {
		synchronized (mutex) {
			// Pre-increment makes the first identifier 1. The lock is static, so it serializes
			// creation across all handler instances, while the counter itself belongs to this
			// instance.
			sessionIdentifer++;
			return new Session(sessionIdentifer, this);
		}
	}

	/*
	 * Adds a session to the table
	 */
	public void addSession(Session s) {
		if (myLogger.isLoggable(Level.FINER)) {
			// The existing-key check only runs when FINER logging is on. The put below replaces
			// any entry with the same ID either way.
			if (sessions.containsKey(s.getSessionID())) {
				StringBuilder info = new StringBuilder();
				info.append("A session with the sessionId already exits in the queue list and will be overritten with the session ");
				info.append(s.getLogInfo());
				myLogger.finer(info.toString());
			}
		}
		sessions.put(s.getSessionID(), s);
		// increment the session counter
		sessionCounter.inc();
		if (myLogger.isLoggable(Level.FINER)) {
			StringBuilder info = new StringBuilder();
			info.append("Added session ");
			info.append(s.getLogInfo());
			info.append(" to queue list. Sessions in list: ");
			info.append(getSessionsAliveCount());
			myLogger.finer(info.toString());
		}
	}

	/*
	 * Removes a session with sessoinId key
	 */
	public void removeSession(String sessionId) {
		// The counter is decremented only when an entry existed; an unknown ID changes nothing.
		Session theSession = sessions.get(sessionId);
		if (null != theSession) {
			sessions.remove(sessionId);
			// decrement the session counter
			sessionCounter.dec();
			
			if (myLogger.isLoggable(Level.FINER)) {
				StringBuilder info = new StringBuilder();
				info.append("Removed session ");
				info.append(theSession.getLogInfo());
				info.append(" . Sessions still in list: ");
				info.append(getSessionsAliveCount());
				myLogger.finer(info.toString());
			}
		}
	}

	/*
	 * Get a reference to sessionId queue
	 */
	public Session getSession(String sessionId) {
		return sessions.get(sessionId);
	}

	/**
	 * This is the entry point for session to be processed. Dispatches the
	 * session to the start, interim or stop handler depending on its
	 * Acct-Status-Type.
	 */
	public boolean handleSession(Session currentSession) throws Exception {
		// Acct-Status-Type values follow RADIUS accounting: 1 is Start, 3 is Interim-Update and 2
		// is Stop. Any other value ends in the severe log below.
		if (currentSession.acctStatusType == 1) {

			// If the origin state of the node changed, the node has restarted
			// and its opened sessions cannot be updated, so they are dropped
			if (currentSession.originState != -1) {
				// An originState of -1 skips origin-state tracking entirely. The first start seen
				// from a group only records its state and removes nothing.
				Integer storedState = originStates.get(currentSession.sessionGroup);
				if (storedState != null) {
					if (currentSession.originState != (storedState.intValue())) {
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("Node: " + currentSession.sessionGroup + " was restarted. Removing attached sessions.");
						}
						// The new origin state is stored before the sweep, so later starts from
						// the same node with this state are not treated as another restart.
						originStates.put(currentSession.sessionGroup, currentSession.originState);
						removeNodeSessions(currentSession.sessionGroup);
					}
				} else {
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("Origin-State-Id for node: " + currentSession.sessionGroup + " was recorded.");
					}
					originStates.put(currentSession.sessionGroup, currentSession.originState);
				}
			}

			boolean toReturn = handleSessionStart(currentSession);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("handleSessionStart() for session " + currentSession.getLogInfo() + " returned: " + toReturn);
			}
			return toReturn;
		} else if (currentSession.acctStatusType == 3) {
			boolean toReturn = handleSessionInterim(currentSession);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("handleSessionInterim() for session " + currentSession.getLogInfo() + " returned: " + toReturn);
			}
			return toReturn;
		} else if (currentSession.acctStatusType == 2) {
			boolean toReturn = handleSessionStop(currentSession);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("handleSessionStop() for session " + currentSession.getLogInfo() + " returned: " + toReturn);
			}
			return toReturn;
		} else {
			// this must be log in a SEVERE priority because the missing
			// attribute is mandatory in all the accounting packet and if we do
			// not
			// receive a Acct-Status-Type or receive a unsupported value, the
			// only possible origin for this problem is a configuration error
			// in the NAS
			myLogger.severe(new StringBuilder().append("Radius datagram from ").append(currentSession.host.getHostAddress()).append(":").append(currentSession.port).append(
					" have an unsupported or missing value=").append(currentSession.acctStatusType).append(" in the attribute ").append(
					"Acct-Status-Type").toString());
			// This branch sends no response to the NAS; it only logs and returns false.
			return false;
		}
	}

	/*
	 * Returns number of active sessions
	 */
	public int getSessionsAliveCount() {
		return sessions.size();
	}

	/*
	 * Here the ACCOUNTING_START packets is handled. This method adds a new
	 * session to the session queue. If a session with the same sessionId
	 * already exists, the packet is treated as a duplicate, a resend or a
	 * conflict with another peer.
	 */
	protected boolean handleSessionStart(Session currentSession) throws Exception {
		// get session with sessionId identicals to that in key in the current
		// session
		Session session = this.getSession(currentSession.getSessionID());
		if (session == null) {
			// Only a start carrying Accounting-Record-Number 1 may open a session. Any other
			// number is answered with the error attribute and then rejected by the exception.
			if (currentSession.accoutingRecordNumber == 1) {
				// A fresh Session is built rather than storing the incoming one, so it gets its
				// own identifier from createSession(). The listed fields are copied over from the
				// packet.
				Session newSession = createSession();
				newSession.accoutingRecordNumber = currentSession.accoutingRecordNumber;
				newSession.acctStatusType = currentSession.acctStatusType;
				newSession.host = currentSession.host;
				newSession.port = currentSession.port;
				newSession.setState(Session.State.IN_PROGRESS);
				newSession.setSessionID(currentSession.getSessionID());
				newSession.responsePacket = currentSession.responsePacket;
				newSession.interimInterval = currentSession.interimInterval;
				newSession.originState = currentSession.originState;
				newSession.nasIP = currentSession.nasIP;
				newSession.sessionGroup = currentSession.sessionGroup;
				this.addSession(newSession);
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Session created " + newSession.getLogInfo());
				}
				return true;
			} else {
				StringBuilder message = new StringBuilder();
				message.append("Session ");
				message.append(currentSession.getSessionID());
				message.append(" contains invalid or missing ");
				message.append("Accounting-Record-Number");
				message.append(". Expected value is 1 but was ");
				message.append(currentSession.accoutingRecordNumber);
				message.append(".");
				currentSession.responsePacket.addAttribute(new RadiusPacketAttr(10923, 15, 5002));
				// It is important to send any message back to NAS or else nas
				// will hang
				sender.sendPacket(currentSession);
				// The response has already been sent, so the NAS is answered even though the
				// caller receives an exception.
				throw new Exception(message.toString());
			}
		} else {
			// Same record number: an IN_PROGRESS session means the packet is a duplicate and is
			// dropped; otherwise the stored session's response is sent again. A different record
			// number means the session ID is already taken.
			if (session.accoutingRecordNumber == currentSession.accoutingRecordNumber) {
				if (session.getState().equals(Session.State.IN_PROGRESS)) {
					myLogger.warning("Radius datagram from " + session.host.getHostAddress() + ":" + session.port + " seems to be a duplicate. Packet discarded.");
					discardedPackets++;
				} else {
					myLogger.warning("Resending datagram to " + session.host.getHostAddress() + ":" + session.port + " with session " + session.getLogInfo());
					sender.sendPacket(session);
				}
			} else {
				// Here a nas is sending new session with the same session id
				// and service reject this request because this session id is currently used by other session
				myLogger.warning("Radius datagram from " + session.host.getHostAddress() + ":" + session.port + " contains session " + session.getLogInfo()
						+ " that is used by another peer.");
				currentSession.responsePacket.addAttribute(new RadiusPacketAttr(10923, 15, 5002));
				// It is important to send any message back to NAS or else nas
				// will hang
				sender.sendPacket(currentSession);
			}
			// Every start for an existing session ID returns false, whether it was discarded,
			// resent or refused.
			return false;
		}
	}

	/*
	 * Here all radius packets with ACCOUNTING_ALIVE as Acct-Status-Type is
	 * processed. A session with sessionId identical to the sessionid in the
	 * packet is required. If none such session exists service will send
	 * response packet with attrubutes to NAS.
	 */
	protected boolean handleSessionInterim(Session currentSession) throws Exception {
		Session session = this.getSession(currentSession.getSessionID());
		if (session == null) {
			myLogger.severe("Radius datagram from " + currentSession.host.getHostAddress() + ":" + currentSession.port + " . Missing session " + currentSession.getLogInfo());
			currentSession.responsePacket.addAttribute(new RadiusPacketAttr(10923, 15, 5002));
			// It is important to send any message back to NAS or else nas will
			// hang
			sender.sendPacket(currentSession);
			return false;
		} else {

			// if session record number is the same and
			// session state is in progress the packet is duplicate
			// if session record number is the same and
			// session state is not in progress, forward the response
			if (session.accoutingRecordNumber == currentSession.accoutingRecordNumber && session.acctStatusType == 3) {
				if (session.getState().equals(Session.State.IN_PROGRESS)) {
					myLogger.warning("Radius datagram from " + currentSession.host.getHostAddress() + ":" + currentSession.port + " seems to be a duplicate. Packet discarded.");
					discardedPackets++;
				} else {
					myLogger.warning("Resending datagram to " + currentSession.host.getHostAddress() + ":" + currentSession.port + " with session " + session.getLogInfo());
					sender.sendPacket(session);
				}
				// A repeated interim with the same record number never updates the session,
				// whether it was discarded or resent.
				return false;
			} else if (session.accoutingRecordNumber == currentSession.accoutingRecordNumber) {
				// different status type but same accounting record number
				myLogger.warning("Radius datagram from " + session.host.getHostAddress() + ":" + session.port + " seems to have the same " + "Accounting-Record-Number"
						+ " but different " + "Acct-Status-Type");
			}

			// if current session status is in progress discard the new packet,
			// anyway
			if (session.getState().equals(Session.State.IN_PROGRESS)) {
				// discard the packet
				myLogger.warning("Radius datagram from " + session.host.getHostAddress() + ":" + session.port + ", session " + session.getLogInfo()
						+ " seems to be new accouting request but there is one already ongoing. Packet discarded.");
				// Any packet arriving while the stored session is IN_PROGRESS is dropped, even
				// with a new record number. A same-number, different-type packet falls through to
				// here after its warning.
				discardedPackets++;
				return false;
			}

			// update the session with the new values
			session.responsePacket = currentSession.responsePacket;
			session.setState(Session.State.IN_PROGRESS);
			session.accoutingRecordNumber = currentSession.accoutingRecordNumber;
			// Setting the type to 3 makes a later interim with this record number match the
			// duplicate check above.
			session.acctStatusType = 3;
			session.host = currentSession.host;
			session.port = currentSession.port;
			session.interimInterval = currentSession.interimInterval;

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Updated session " + currentSession.getLogInfo());
			}
			return true;
		}
	}

	/*
	 * Here all radius packets with ACCOUNTING_STOP as Acct-Status-Type is
	 * processed. A session with sessionId identical to the sessionId in the
	 * packet is required. If none such session exists service will send
	 * response packet with attrubutes to NAS.
	 */
	protected boolean handleSessionStop(Session currentSession) throws Exception {
		Session session = this.getSession(currentSession.getSessionID());
		if (session == null) {
			myLogger.severe("Radius datagram from " + currentSession.host.getHostAddress() + ":" + currentSession.port + " . Missing session " + currentSession.getLogInfo());
			currentSession.responsePacket.addAttribute(new RadiusPacketAttr(10923, 15, 5002));
			// It is important to send any message back to NAS or else NAS will
			// hang
			sender.sendPacket(currentSession);
			return false;
		} else {
			// if session record number is the same and
			// session state is in progress the packet is duplicate
			// if session record number is the same and
			// session state is not in progress, forward the response
			if (session.accoutingRecordNumber == currentSession.accoutingRecordNumber && session.acctStatusType == 2) {
				if (session.getState().equals(Session.State.IN_PROGRESS)) {
					myLogger.warning("Radius datagram from " + currentSession.host.getHostAddress() + ":" + currentSession.port + " seems to be a duplicate. Packet discarded.");
					discardedPackets++;
				} else {
					myLogger.warning("Resending datagram to " + currentSession.host.getHostAddress() + ":" + currentSession.port + " with session " + session.getLogInfo());
					sender.sendPacket(session);
				}
				return false;
			} else if (session.accoutingRecordNumber == currentSession.accoutingRecordNumber) {
				// different status type but same accounting record number
				myLogger.warning("Radius datagram from " + currentSession.host.getHostAddress() + ":" + currentSession.port + " seems to have the same "
						+ "Accounting-Record-Number" + " but different " + "Acct-Status-Type");
			}

			// if current session is in progress discard the new packet, anyway
			if (session.getState().equals(Session.State.IN_PROGRESS)) {
				// discard the packet
				myLogger.warning("Radius datagram from " + currentSession.host.getHostAddress() + ":" + currentSession.port + " seems to be new accouting request but there is one already ongoing. Packet discarded.");
				discardedPackets++;
				return false;
			}

			// Update session with the stop values and mark it in progress
			session.responsePacket = currentSession.responsePacket;
			// A stop does not remove the session here; it stays in the table, marked IN_PROGRESS
			// with type 2.
			session.setState(Session.State.IN_PROGRESS);
			session.accoutingRecordNumber = currentSession.accoutingRecordNumber;
			// Setting the type to 2 makes a repeated stop with this record number match the
			// duplicate check above.
			session.acctStatusType = 2;
			session.host = currentSession.host;
			session.port = currentSession.port;
			session.interimInterval = currentSession.interimInterval;

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Updated session " + currentSession.getLogInfo());
			}
			return true;
		}
	}

	/*
	 * Removes all sessions belonging to the given node group and their
	 * interim timeouts.
	 */
	protected void removeNodeSessions(String group) {
		// Removal goes through the iterator rather than the map, so entries can be dropped while
		// walking the values view without a ConcurrentModificationException.
		Iterator<Session> iterator = sessions.values().iterator();
		int removedSessions = 0;
		Session s = null;
		while (iterator.hasNext()) {
			s = iterator.next();
			if (s.sessionGroup.equals(group)) {
				// Remove this session in this case because the original node
				// have restarted and we cannot update this session in anyway
				iterator.remove();
				removedSessions++;
				sessionCounter.dec();
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Session " + s.getLogInfo() + " is removed due node " + group + " restart.");
				}
				// Each removed session also has its interim timeout taken off the watcher, and the
				// counter is decremented once per removed entry.
				timeoutWatcher.remove(s.interimTimeout);
			}
		}
		// This only picks singular or plural wording; nothing is logged when no session matched.
		if (removedSessions == 1) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Removed " + removedSessions + " session for node: " + group + " due its restart.");
			}
		} else if (removedSessions > 1) {

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Removed " + removedSessions + " sessions for node: " + group + " due its restart.");
			}
		}
	}

	/*
	 * Removes all session in session and origin state queue. Reset session
	 * counter to 0.
	 */
	public void removeAllSession() {
		sessions.clear();
		// Clearing origin states means the next start from each node is recorded afresh instead of
		// being compared with a stale state.
		originStates.clear();
		sessionCounter.resetValue();
	}

	public Logger getLogger() {
		return myLogger;
	}
}
