package cmg.stdapp.wsfe.generalplugin;

import cmg.stdapp.wsfe.RequestDispatcher;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Managing the sessions for the protocol
 */
public class SessionHandler {

    /** The running ID of sessions */
    private static int sessionID;

    /** The currently pending requests */
    private static Hashtable<Integer, RequestSession> pendingSessionRequests =
        new Hashtable<Integer, RequestSession>();

    /** The single manager object */
    private static SessionHandler manager;

    /** The request dispatcher */
    private static RequestDispatcher dispatcher = RequestDispatcher.getInstance();

    /** The protocol ID */
    private static String protID = "";

    /** Logging */
    private static Logger myLogger;

    /**
     * Get the single instance of this class
     *
     * @return The session handler
     */
    public static SessionHandler getInstance() {
        if (manager == null) {
            manager = new SessionHandler();
        }
        return manager;
    }

    /**
     * Register the ID of this protocol
     *
     * @param protoID The ID of the protocol to use
     */
    public static void setProtocolID(String protoID) {
        protID = protoID;
    }

    /**
     * Set the logger of this class
     *
     * @param logger The logger
     */
    public static void setLogger(Logger logger) {
        // Must be called before sessions are added or looked up, since those paths use myLogger
        // without a null check.
        myLogger = logger;
    }

    /**
     * Log an error
     *
     * @param msg The message to log
     */
    public void logError(String msg) {
        myLogger.severe(msg);
    }

    /**
     * Log a fine level logging
     *
     * @param msg The message to log
     */
    public void logFiner(String msg){
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer(msg);
        }
    }

    /**
     * Get the logger of this class
     *
     * @return The logger
     */
    public static Logger getLogger() {
        return myLogger;
    }

/**
 * Get the a session based on the session ID
 *
 * @param id The session ID
 */
    public static RequestSession getPendingRequest(Integer id) {
        try {
            // Hashtable rejects a null key with NullPointerException, which is caught here and
            // reported as a missing session.
            if (pendingSessionRequests.containsKey(id)) {
                return pendingSessionRequests.get(id);
            }
            else {
                return null;
            }
        } catch (Exception e) {
            myLogger.warning("Pending sessions did not contain key " + id);
            return null;
        }
    }

    /**
     * Get a new session ID
     *
     * @return A spanking new session ID
     */
    public static synchronized Integer getSessionID() {
        // Synchronized, so concurrent callers never share an ID; IDs run from 1 to
        // Integer.MAX_VALUE, then restart at 1, never 0 or negative.
        if (sessionID == Integer.MAX_VALUE) {
            sessionID = 0;
        }

        sessionID += 1;
        return sessionID;
    }

    /**
     * Add a pending session to this handler
     *
     * @param session The session to add
     */
    public static void addSessionPendingRequest(RequestSession session) {
        Integer key = session.getSessionID();
        try {
            // A duplicate ID is only warned about; the put below replaces the earlier session.
            if(pendingSessionRequests.containsKey(key)){
                myLogger.warning("A request with id " + key + " already exists. This will replace the existing one." );
            }
        } catch (NullPointerException e) {
            myLogger.warning("Failed to put pending request " + key.intValue() +
                             " in container. ");
            return;
        }

        try {
            pendingSessionRequests.put(key, session);
        } catch (NullPointerException e) {
            myLogger.warning("Failed to put pending request " + key.intValue() +
                             " in container. ");
        }

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Added session " + session.getSessionID().intValue() + " to sessionHandler. Number of sessions: " + pendingSessionRequests.size());
        }
    }

    /**
     * Remove the pending request from this handler
     *
     * @param key The key of the session object
     */
    public static void removePendingRequest(Integer key) {
        // Removing an ID that is not present does nothing.
        pendingSessionRequests.remove(key);
    }

    /**
     * Send this request
     *
     * @param req The request to send
     */
    public static boolean sendRequest(GeneralRequest req) {

        // Uses the protocol ID last passed to setProtocolID.
        return dispatcher.sendRequest(req,protID);
    }

}
