/*
 * Keeps two static registries of Parlay X sessions: sessions awaiting a reply, keyed by session
 * ID, and sessions holding a reservation, keyed by reservation ID. ParlayX looks up and removes
 * pending sessions when responses arrive, and the reservation watcher removes expired
 * reservations. Outgoing requests are tagged with the protocol ID and passed to the
 * RequestDispatcher. The logger is static and is used without a null check, so setLogger has to be
 * called before any logging method runs. The single instance exists mainly to hand out increasing
 * session IDs.
 */
package cmg.stdapp.wsfe.parlayx;

import cmg.services.ActivityImpl;
import cmg.stdapp.wsfe.RequestDispatcher;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A help class which takes care of the different ParlayX sessions.
 *
 */
public class ParlayXSessionHandler {

    /**
     * Counter behind getUniqueSessionID; the pre-increment from 0 makes the first ID 1.
     */
    private int sessionID;
    /**
     * Length in seconds: 300 * 1000 gives a timeout 300000 ms, or five minutes, after the session
     * is added.
     */
    private static final long reservationLength = 300L;
    /* Singleton instance. */
    private static ParlayXSessionHandler sessionHandler = null;
    /**
     * While this is null, sendRequest logs a warning and sends nothing.
     */
    private static String protID = null;
    private static final RequestDispatcher plyXDispatcher = RequestDispatcher.getInstance();
    private static java.util.logging.Logger myLogger;
    /**
     * Hashtable synchronizes each call and rejects null keys and values with NullPointerException,
     * which several methods below catch.
     */
    private final static Map<Integer, ParlayXSession> pendingSessionRequests = new Hashtable<Integer, ParlayXSession>();
    // accessible within the package whilst this class contains help methods for that field
    protected final static Map<String, ParlayXSession> activeReservations = new Hashtable<String, ParlayXSession>();

    public static void setProtocolID(String protIDin) {
        protID = protIDin;
    }

    public static void setLogger(Logger logger){
        myLogger = logger;
    }

    public static String getProtocolID(){
        return protID;
    }

    /**
     * Get an instance of this Session Handler.
     * @return
     */
    public static synchronized ParlayXSessionHandler getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still get one instance.
        if(sessionHandler == null)
            sessionHandler = new ParlayXSessionHandler();
        return sessionHandler;
    }

    /**
     * Get an instance of this ParlayXSessionHandler. Set the default ParlayX
     * mapping
     * @param protIDin
     * @return
     */
    public static synchronized ParlayXSessionHandler getInstance(String protIDin) {
        if(sessionHandler == null)
            sessionHandler = new ParlayXSessionHandler();
        // Overwrites the protocol ID on every call, even when the instance already exists.
        protID = protIDin;
        return sessionHandler;
    }

    private ParlayXSessionHandler() { }

    public void setParent(ActivityImpl parentIn) {
    }

    public static ParlayXSession getPendingSession(Integer id) {
        // Returns null when no session waits under this ID; the current keys are logged at FINER
        // to help trace the mismatch.
        if (pendingSessionRequests.containsKey(id))
            return pendingSessionRequests.get(id);
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("pendingSessions contains the following keys: " + pendingSessionRequests.keySet().toString());
        return null;
    }

    public static void sendRequest(ParlayXRequest parlayXRequest, MapEvent mapEventParlayXRequest) {
        if (null != protID){
            // The WsID parameter is added before dispatch.
            mapEventParlayXRequest.addParameter("WsID", protID);
            plyXDispatcher.sendParlayXRequest(parlayXRequest,mapEventParlayXRequest);
        }else
            myLogger.warning("No matching Web Service deployed.");
    }

    public static ParlayXSession getActiveReservationSession(String id) {
        ParlayXSession session = null;
        if ((session = activeReservations.get(id)) != null)
            session.setState((short) 0);
        return session;
    }

    public static void addParlayXReservationSession(ParlayXSession session) {
        try {
            // A null reservation ID makes the put below throw NullPointerException, which is
            // caught and logged as a warning.
            String key = session.getReservationID();
            // reservationLength is given in seconds
            session.setTimeout(System.currentTimeMillis() + reservationLength * 1000L);
            session.setState((short) 0);
            activeReservations.put(key, session);
            if (myLogger.isLoggable(Level.FINER)) 
            	myLogger.finer("Added reservation session " + session.getSessionID().intValue() + 
			            	   " to session container. Number of sessions: " + activeReservations.size());
        } catch (Exception e) {
            myLogger.log(Level.WARNING, "Failed to put session in session (reservations) container. ", e);
        }
    }

    public static void addSessionPendingRequest(ParlayXSession session) {
        Integer key = session.getSessionID();
        // A session with an existing ID replaces the earlier one, after a warning.
        if (pendingSessionRequests.containsKey(key) && myLogger.isLoggable(Level.WARNING)) 
        	myLogger.warning("A session with id " + key + " already exists. This will replace the existing one.");
        try {
            pendingSessionRequests.put(key, session);
        } catch (NullPointerException sss) {
            myLogger.warning("Failed to put session " + key.intValue() + " in container. " + sss);
        }
        if (myLogger.isLoggable(Level.FINER)){
                myLogger.finer("Added session " + session.getSessionID().intValue() +
                        " to sessionHandler. Number of sessions: " + pendingSessionRequests.size());
        }
    }

    public static void removeSessionPendingRequest(Object key) {
        try {
            // Hashtable.remove throws NullPointerException only for a null key; removing an absent
            // key just returns null.
            pendingSessionRequests.remove(key);
        } catch (NullPointerException notExists) {
            myLogger.warning("Failed to remove session " + key.toString() + " from pending sessions. Didn't exist. " + notExists);
            StringBuilder buf = new StringBuilder();
            for (int x = 0; x < pendingSessionRequests.size(); x++) {
                buf.append(
                    pendingSessionRequests.get(Integer.valueOf(x)).getSessionID().intValue()
                ).append(';');
            }
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The session container contained " + buf);
        }
    }

    public static void removeActiveReservation(String key) {
        activeReservations.remove(key);
    }

    public synchronized Integer getUniqueSessionID() {
        // Synchronized on the instance, so concurrent callers never get the same ID.
        return ++sessionID;
    }

    public static boolean removeReservation(String key) {
        try {
            // Returns true only if a reservation was stored under the key; a null key returns
            // false.
            return activeReservations.remove(key) != null;
        } catch (NullPointerException excep) {
            return false;
        }
    }

    public void log(String msg) {
        myLogger.warning(msg);
    }
}
