package cmg.stdapp.wsfe.generalplugin;

import cmg.services.ActivityImpl;
import cmg.stdapp.wsfe.AxisHandler;
import cmg.stdapp.wsfe.WebServicesMain;
import cmg.stdapp.wsfe.WebServicesPlugin;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.wsfe.WebServicesMainProfile;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the communication engine for general SOAP requests
 */
public class GeneralPlugin extends WebServicesPlugin {

    /** The deploy string of this plugin */
    private String deployFile;

    /** The undeploy string of this plugin */
    private String undeployFile;

    /** The MAP profile */
    private WebServicesMainProfile config_webservicesMain;

    /** The Activity implementation */
    private ActivityImpl parent;

    /** Run-flag */
    private boolean shouldRun = true;

    /** The deployment path */
    private String pathen = "";

    /** Request queue */
    private LinkedList<MapEvent> requestQueue = new LinkedList<MapEvent>();

    /** Logging */
    private Logger myLogger;

    /** Construct the object */
    public GeneralPlugin(WebServicesMain parentIn, Logger logger) {
        // parentIn is kept as an ActivityImpl, and its profile must be a WebServicesMainProfile or
        // the cast below throws ClassCastException.
        parent = parentIn;
        // Creates the shared session handler up front; the returned instance is not kept.
        SessionHandler.getInstance();
        myLogger = logger;
        config_webservicesMain = (WebServicesMainProfile)parent.getProfile();
    }

    /**
     * Set the deploy strings for the plugin
     *
     * @param deployFileIn the deploy string specifying what services to add.
     * @param undeployFileIn a string specifying what services to remove from the
     * deployment
     */
    public void setWSDD(String deployFileIn,
                        String undeployFileIn) {
        deployFile = deployFileIn;
        undeployFile = undeployFileIn;
    }

    /**
     * Add an event to the queue of this plugin
     *
     * @param me The MAP event
     */
    public synchronized void addEvent(MapEvent me) {
        requestQueue.add(me);
        // Wakes the run loop, which waits on this same monitor while the queue is empty.
        notify();
    }

    /**
     * Retrieve the first event in the queue
     *
     * @return The event first in the queue.
     */
    private MapEvent getNextEvent() {
        // Callers must hold this object's monitor; on an empty queue removeFirst throws
        // NoSuchElementException.
        return requestQueue.removeFirst();
    }

    /**
     * Handle a response to the communication with the container
     *
     * @param response an event received from the external entity
     */
    private void processAnswer(MapEvent response) {
        if (response != null) {
            // A value that is not an Integer throws ClassCastException, which reaches the catch in
            // run.
            Integer sessionKey =
                (Integer)response.getParameter("SOAP_sessionID");
            RequestSession currentSession = null;
            try {
                // Any lookup failure is handled the same way as an unknown session.
                currentSession = SessionHandler.getPendingRequest(sessionKey);
            } catch (Exception e) {}

            if (currentSession != null) {
                synchronized (currentSession) {
                    currentSession.setResponse(response);
                    // State 1 marks an answered session; execute in GeneralSOAPSoapBindingImpl
                    // rejects any other state.
                    currentSession.setState((short) 1);
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Notify response on session : " +
                                       currentSession.getSessionID().intValue());
                    }
                    // The woken thread cannot continue until this synchronized block ends, so the
                    // removal below always happens before it resumes.
                    currentSession.notify();
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("After notify response on session : " +
                                       currentSession.getSessionID().intValue());
                    }
                    // Once answered, the session leaves the pending table, so a second response
                    // with the same ID is logged as having no waiting session.
                    SessionHandler.removePendingRequest(currentSession.getSessionID());
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("After remove response on session : " +
                                       currentSession.getSessionID().intValue());
                    }
                }
            }
            else {
                myLogger.warning("Got response but no session waiting, Event = " +
                                 response.toString());
            }
        }
    }

    /**
     * Just run it
     */
    public synchronized void run() {
        // Deploy the service
        deploy(deployFile);

        // Main loop
        while (shouldRun) {
            try {
                // wait releases the monitor so addEvent can enqueue; after waking, the loop goes
                // on without checking the queue again.
                if (requestQueue.size() < 1) {
                    wait();
                }
                if (!shouldRun) {
                    break;
                }
            } catch (InterruptedException e) {
                myLogger.warning("General Plugin interrupt... " + e);
                // Do nothing if waiting was interrupted
                continue;
            }

            try {
                // If the queue is still empty here, the resulting exception is logged below and
                // the loop continues.
                MapEvent event = getNextEvent();

                processAnswer(event);
            } catch (Exception e) { // Catch exceptions on the process level
                myLogger.severe("Could not process the response due to the reason: " +
                                e.getMessage());
            }
        }

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Stopping ParlayX engine...");
        }
    }

    /**
     * Just pause it
     */
    public void pause() {
        // Not implemented yet.
    }

    /**
     * Just finish it
     */
    public void finish() {
        try {
            undeploy(undeployFile);
        } catch (Exception e) {
            myLogger.warning("Failed to undeploy Web Service " + e);
        }
        // Cleared after the undeploy attempt, even when that attempt throws.
        synchronized (this) {
            shouldRun = false;
            notify();
        }

    }

    /**
     * Deploy the web service
     */
    public void deploy(String filePointer) {
        // Used when axisPort is missing or not an integer, for example "80a".
        int port = 8080;
        try {
            port = Integer.parseInt(config_webservicesMain.axisPort.
                                    getValueAsString());
        } catch (Exception e) {
            myLogger.warning("Port not configured as int. Using 8080 as default."); // Use default port
        }
        AxisHandler.deploy(pathen, port, filePointer);
    }

    /**
     * Undeploy the web service
     */
    public void undeploy(String filePointer) {
        myLogger.warning("Undeploying general... ");
        // Same port fallback as deploy, so both target the same port for a given configuration.
        int port = 8080;
        try {
            port = Integer.parseInt(config_webservicesMain.axisPort.
                                    getValueAsString());
        } catch (Exception e) { // Use default port
            myLogger.warning("Port is not configured as a valid number. Using 8080 as default.");
        }
        AxisHandler.undeploy(pathen, port, filePointer);

    }
}
