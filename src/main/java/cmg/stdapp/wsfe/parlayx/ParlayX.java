/*
 * Runs as a plugin thread that deploys the Parlay X service through AxisHandler and then waits on
 * its own monitor for response events that addEvent queues. Each event is matched by
 * SOAP_sessionID to a pending session in ParlayXSessionHandler. The response is stored on that
 * session, its state is set to 1, and the thread waiting on the session monitor is woken. For
 * reservation operations, the reservation ID is also stored on the session, and an expiry entry is
 * handed to the ReservationWatcher thread started in the constructor. setWSDD must be called
 * before run, since run deploys deployFile; finish stops the watcher, undeploys and ends the loop.
 */
package cmg.stdapp.wsfe.parlayx;

import cmg.stdapp.wsfe.AxisHandler;
import cmg.stdapp.wsfe.WebServicesMain;
import cmg.stdapp.wsfe.WebServicesPlugin;
import cmg.stdapp.wsfe.parlayx.responses.ParlayXResponseFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.wsfe.WebServicesMainProfile;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Parlay X Web Service engine.
 * It deploys the Parlay X Web Service and hands the responses from wsfe
 * over to the <code>ParlayXSession</code> that is waiting for them.
 * <br>A request is defined with an instance of a <code>ParlayXRequest</code> object
 * and sent with <code>ParlayXSession.invokeRequest()</code>.
 * <br>See also <code>cmg.stdapp.wsfe.parlayx.requests</code> package for available requests.
 */
public class ParlayX extends WebServicesPlugin {
    @SuppressWarnings("unused")
	private final WebServicesMain parent;
    /**
     * Shared singleton from ParlayXSessionHandler; the constructor hands the parent to it.
     */
    private final ParlayXSessionHandler handler;
    /**
     * Loop flag for run, read and written only while holding this object's monitor, and cleared by
     * finish.
     */
    private boolean shouldRun = true;
    private final WebServicesMainProfile config_webservicesMain;
    private String deployFile;
    private String undeployFile;

    /**
     * FIFO of response events, touched only under this object's monitor because addEvent is
     * synchronized and getNextEvent is called only from the synchronized run.
     */
    private final LinkedList<MapEvent> requestQueue = new LinkedList<MapEvent>();
    private final ReservationWatcher plyXresWatcher;
    /**
     * Lifetime in milliseconds of the latest reservation, written by getTimeout just before
     * processAnswer uses it to compute the expiry.
     */
    private long reservationLifetime;
    /**
     * 60000 ms, i.e. 60 seconds, used when ParlayX_ResLifetime is absent or not a long.
     */
    private final static long defaultReservationLifetime = 60000L;

    private java.util.logging.Logger myLogger;

    @Override
    public synchronized void addEvent(MapEvent me) {
        requestQueue.add(me);
        // Wakes run if it is waiting on an empty queue; calling notify here is legal because the
        // method holds this monitor.
        notify();
    }

    private MapEvent getNextEvent() {
        // Throws NoSuchElementException on an empty queue; run catches it and logs it as severe.
        return requestQueue.removeFirst();
    }

    /**
     * Associates the WSDD files with this ParlayX engine.
     * @param deployFileIn
     * @param undeployFileIn
     */
    public synchronized void setWSDD(String deployFileIn,
    		String undeployFileIn){
        deployFile = deployFileIn;
        undeployFile = undeployFileIn;
    }

    /**
     * Reads ParlayX_ResLifetime as whole seconds and stores it in milliseconds, so "30" becomes
     * 30000. It returns false and uses the default when the parameter is missing (its toString
     * throws) or is not a long.
     */
    private boolean getTimeout(MapEvent ev) {
        String timeout;
        try{
            timeout  = ev.getParameter("ParlayX_ResLifetime").toString();
        }catch(Exception notThere){
            reservationLifetime = defaultReservationLifetime;
            return false;
        }
        try{
            reservationLifetime = Long.parseLong(timeout);
            reservationLifetime *= 1000L;
            return true;
        }catch (NumberFormatException notLong){
            reservationLifetime = defaultReservationLifetime;
            return false;
        }
    }

    /**
     * Processes a generic response from wsfe LI.
     * @param response
     */
    private void processAnswer(MapEvent response) {
        if(response!=null){
            // A missing or non-numeric SOAP_sessionID throws here; the exception reaches run,
            // which logs it and moves on to the next event.
            Integer sessionKey = Integer.valueOf(response.getParameter("SOAP_sessionID").toString());
            ParlayXSession currentSession = ParlayXSessionHandler.getPendingSession(sessionKey);
            if(currentSession != null){
                if (myLogger.isLoggable(Level.FINER)){
                    myLogger.finer("Response on session "+ currentSession.getSessionID().intValue()+ " processing...");
                }
                // Holding the session monitor keeps setting the response, setting the state and
                // calling notify together; notify outside it would throw
                // IllegalMonitorStateException.
                synchronized(currentSession){
                    currentSession.setResponse(ParlayXResponseFactory.createResponse(response, myLogger));
                    // State 1 marks the session as answered; ParlayXSessionHandler sets it back to
                    // 0 for reservation sessions.
                    currentSession.setState((short)1);

                    int operation;
                    try{
                        operation = Integer.parseInt(response.getParameter("ParlayX_Operation").toString());
                    }catch(Exception ex){
                        myLogger.warning("ParlayX_Operation is not set in response for session " + currentSession.getSessionID());
                        // No reservation handling; the session is still notified and removed from
                        // the pending requests below.
                        operation = -1;
                    }
                    // Operations 0, 1, 8 and 9 carry a reservation ID that must be kept and timed;
                    // any other value, including the -1 fallback, skips this.
                    switch (operation){
                        case 0:
                        case 1:
                        case 8:
                        case 9:
                            if(myLogger.isLoggable(Level.FINER)) 
                            	myLogger.finer("Setting reservation id for reservation on session: "+ currentSession.getSessionID().intValue());
                            try{
                                String reservationID = response.getParameter("ParlayX_ReservationID").toString();
                                currentSession.setReservationID(reservationID);
                                if(!getTimeout(response) && myLogger.isLoggable(Level.FINER)){
                                    myLogger.finer("No timeout specified for reservation on session " + currentSession.getSessionID().intValue() +". Using default timeout of "+(reservationLifetime/1000L)+" seconds.");
                                }
                                // The expiry is now plus the lifetime, e.g. now + 60000 ms with
                                // the default; the watcher drops the entry once less than 500 ms
                                // of that remain.
                                plyXresWatcher.add(new SortableReservation(System.currentTimeMillis()+reservationLifetime, reservationID));
                            }catch(NullPointerException nulled){
                                myLogger.warning("MapEvent must contain parameter 'ParlayX_ReservationID' after a reservation.");
                                currentSession.setReservationID(null);
                            }catch(ClassCastException ccEc){
                                myLogger.warning("ClassCastException when setting reservation ID...");
                                currentSession.setReservationID(null);
                            }catch(Exception other){
                                myLogger.warning("Unexpected exception when setting reservation ID..."+other);
                                currentSession.setReservationID(null);
                            }
                            break;
                        default:
                            break;
                    }
                    if(myLogger.isLoggable(Level.FINER)) 
                    	myLogger.finer("Notify thread on session : "+ currentSession.getSessionID().intValue());
                    currentSession.notify();
                    // This runs after notify but still inside the session monitor, so the woken
                    // thread cannot continue until the pending entry is gone.
                    ParlayXSessionHandler.removeSessionPendingRequest(currentSession.getSessionID());
                }
            }else{
                myLogger.warning("Got response but no session waiting, Event = "+ response.toString());
            }
        }
    }

    /**
     * Simple method which waits for incoming <code>MapEvent</code> responses.
     */

    public synchronized void run() {
        deploy(deployFile);
        while(shouldRun){
            try{
                // Waits only when the queue is empty, so events queued before run reaches this
                // point are processed without waiting.
                if(requestQueue.size() < 1) wait();
                // finish clears shouldRun and then notifies; this check ends the loop without
                // taking another event.
                if(!shouldRun) break;
            }catch(InterruptedException interrupted){
                myLogger.warning("Parlay X interrupt... " + interrupted);
                continue;
            }
            try{
                MapEvent event = getNextEvent();
                processAnswer(event);
            }catch (Exception e) {
                myLogger.severe("Could not process the response. Reason: "+e.getMessage());
            }
        }
        if(myLogger.isLoggable(Level.FINER)) myLogger.finer("Stopping ParlayX engine...");
    }

    /**
     * Cleans up resources used by this engine.
     */
    public void finish() {
        // The watcher is stopped and the service undeployed before the loop is ended; a failed
        // undeploy is only logged and does not block shutdown.
        plyXresWatcher.stopRunning();
        if(myLogger.isLoggable(Level.FINER)) myLogger.finer("Undeploying Parlay X web service.");
        try{
            undeploy(undeployFile);
        }catch (Exception failed) {
            myLogger.warning("Failed to undeploy ParlayX. " + failed);
        }
        // The flag change and notify need this monitor, which run releases only while waiting, so
        // this block blocks until run is idle in wait.
        synchronized(this){
            shouldRun = false;
            notify();
        }
    }

    /**
     * Deploys the Parlay X Web Service.
     */
    public void deploy(String filePointer) {
        int port;
        try{
            // The port comes from the axisPort setting; a non-integer value such as "abc" falls
            // back to 8080.
            port = Integer.parseInt(config_webservicesMain.axisPort.getValueAsString());
        }catch(NumberFormatException numberF){
            myLogger.warning("Port not configured as int. Using port 8080 as default.");
            port = 8080;
        }
        AxisHandler.deploy("",port,filePointer);
    }

    /**
     * Undeploy the parlayX Web Service.
     */
    public void undeploy(String filePointer) {
        int port;
        try{
            // Uses the same port lookup and 8080 fallback as deploy, so undeploy targets the same
            // port.
            port = Integer.parseInt(config_webservicesMain.axisPort.getValueAsString());
        }catch(NumberFormatException numberF){
            myLogger.warning("Port not configured as int. Using port 8080 as default.");
            port = 8080;
        }
        AxisHandler.undeploy("",port,filePointer);
    }

    /**
     * Construct an instance of myself and create the link downwards
     * to wsfe.
     * @param parentIn The MAIN watcher.
     */
    public ParlayX(WebServicesMain parentIn){
        parent = parentIn;
        myLogger = parent.getLocalLogger();
        this.handler = ParlayXSessionHandler.getInstance();
        handler.setParent(parent);
        config_webservicesMain = (WebServicesMainProfile)parentIn.getProfile();
        plyXresWatcher = new ReservationWatcher(myLogger);
        // The watcher thread starts at construction, before setWSDD or run are called.
        plyXresWatcher.start();
    }
    
    /**
     * Stops the watcher thread and discards all tracked expiries; nothing in this class restarts
     * it.
     */
    public void pause() {
    	//stops the reservation thread
    	plyXresWatcher.stopRunning();
    }
}
