/*
 * Tracks each Diameter peer's connection state and raises or ceases per-peer alarms through
 * Services.notify as the Diameter stack reports peers being added, connected, disconnected and
 * removed. A map from peer URI to one of three state strings prevents duplicate notifications. A
 * shared flag records whether the overall disconnection alarm, raised once every tracked peer is
 * down, is active. On a disconnect caused by a received DPR it can schedule a delayed reconnection
 * attempt on a thread pool.
 */
package cmg.stdapp.diameter.common;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.PeerConnectionListener;

import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a PeerConnectionListener which through its passed parameters controls where to raise
 * and cease a passed int AlarmId.
 */
public class PeerConnectionHandler implements PeerConnectionListener
{
    private final Logger logger;
    private final String identifier;
    private final int cease;
    private final int raise;
    private DiameterStack myStack;
    private boolean tryToReconnect;
    /**
     * True while the overall disconnection notification is active; set when the last tracked peer
     * goes down, and cleared by the next peer connection.
     */
    private boolean isRaised = false;

    private static final String RAISED = "RAISED";
    private static final String CEASED = "CEASED";
    private static final String PEER_ADDED = "ADDED";
    /**
     * Maps peer URI to state. Values are only the three constants above and are compared by
     * reference, so storing any other string would break the checks. Entries are created by
     * peerAdded or peerConnected and dropped by peerRemoved.
     */
    private HashMap<String, String> connectionAlarmMap = new HashMap<String, String>();
    private final String triggerIdentifer;

    public PeerConnectionHandler(String identifier, int raiseId, int ceaseId, Logger logger, DiameterStack myStack, boolean tryToReconnect, final String triggerIdentifier)
    {
        this.identifier = identifier;
        this.logger = logger;
        this.raise = raiseId;
        this.cease = ceaseId;
        this.myStack = myStack;
        this.tryToReconnect = tryToReconnect;
        triggerIdentifer = triggerIdentifier;
    }

    public void peerAdded(String diameterUri, boolean isStatic) {
        connectionAlarmMap.put(diameterUri, PEER_ADDED);
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Peer Added : " + diameterUri + (isStatic ? " which is a static known peer." : " which is an unknown peer."));
        }
    }

    public void peerConnected(String diameterUri)
    {
        String message = "PeerConnected : " + diameterUri;
        if (logger.isLoggable(Level.FINER))
        {
            logger.finer( message );
        }

        // A null state (peer never added) also passes, so an unknown peer that connects is entered
        // as CEASED and its alarm ceased; a peer already CEASED gets no repeat notification.
        if (connectionAlarmMap.get(diameterUri)!=CEASED) {
            Services.notify(identifier + ":" + diameterUri, cease, message,triggerIdentifer);

            if (isRaised) {
                Services.notify(identifier,NotificationId.getNotificationId("DIAM_CHARGING_PEER_DISCONN_CEASE"),"Diameter peer connected",triggerIdentifer);
                isRaised = false;
            }
            connectionAlarmMap.put(diameterUri, CEASED);
        }


    }

    /**
     * A cached pool, so each reconnection task gets its own thread and its delay does not block
     * the listener callback.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    public void peerDisconnected(final String diameterUri, final int reason, int dprCause){

        String disconnectionReason = TracingUtil.getDisconnectionReason(reason, dprCause);
        String triggerId = "";
        String message = "Peer " + diameterUri + " disconnected. Cause :"+ disconnectionReason;
        logger.severe(message);
        // Only peers already in the map raise an alarm, and only once per disconnection, since the
        // state then turns RAISED.
        if ( connectionAlarmMap.containsKey(diameterUri)&& (connectionAlarmMap.get(diameterUri) != RAISED)) {

            // Per-peer alarms are keyed by identifier plus URI, the overall alarm by identifier
            // alone.
            Services.notify(identifier + ":" + diameterUri, raise, message,triggerIdentifer);
            connectionAlarmMap.put(diameterUri, RAISED);

            // The overall alarm is raised only when no tracked peer remains ADDED or CEASED, e.g.
            // with peers A and B both RAISED; if B were still ADDED it stays off.
            if (!(connectionAlarmMap.containsValue(PEER_ADDED) || connectionAlarmMap.containsValue(CEASED))) {
                Services.notify(identifier,NotificationId.getNotificationId("DIAM_CHARGING_PEER_DISCONN"),"Diameter peer disconnected",triggerIdentifer);
                isRaised = true;
            }
        }

        // Reason 1 is a DPR received from the peer; reconnection is attempted only then, and only
        // when the handler was built with tryToReconnect.
        if (reason == 1 && tryToReconnect && dprCause != 2) {
            //2 is Do not want to talk. We should do nothing.
            //The -DDPR_reconnect_timeout=n should be a positive number
            //It is possible to disable reinitiate, using -DDPR_reconnect_timeout=-1
            int dprReconnectTimeout = 10;
            try {
                // A missing or non-numeric property throws here and leaves the default of 10
                // seconds.
                dprReconnectTimeout = Integer.parseInt(System.getProperty("DPR_reconnect_timeout"));
                logger.log(Level.WARNING,"Using DPR reconnection timeout to " + dprReconnectTimeout);
            } catch (Exception e) {
                // property missing or not a number: keep the default
            }
            // Any value of -1 or below disables reconnection; 0 reconnects without waiting.
            if (dprReconnectTimeout > -1) {
                logger.log(Level.WARNING,"Using DPR reconnection timeout to " + dprReconnectTimeout + " this can be changed with -DDPR_reconnect_timeout=n where n is an integer value in seconds, or -1 to disable reinitiation.");

                final int timeout = dprReconnectTimeout;
                final String theUri = diameterUri;
                executor.execute(new Runnable() {
                    public void run() {
                        try {
                            // The lock is the Runnable itself and nothing here notifies it, so the
                            // timed wait acts as a delay, e.g. a value of 5 gives 5000 ms before
                            // reinitiateConnection; an interrupt skips the reconnection and is
                            // logged.
                            synchronized (this) {
                                if (timeout > 0) {
                                    this.wait(timeout * 1000);
                                }
                                myStack.reinitiateConnection(theUri);
                            }
                            if (logger.isLoggable(Level.FINER)) {
                                logger.finer(new StringBuilder().append("Destination Peer [").append(
                                        theUri).append("]").append(
                                        " has closed the connection. But we will try to ").append(
                                        "reinitiate the connection since we need to send " + "our requests to it. if the Peer is dynamic, " + "no reinitiation attempt will be made.").toString());
                            }
                        }
                        catch (URISyntaxException e) {
                            logger.log(Level.SEVERE, new StringBuilder().append(
                                    "URI not valid.[").append(theUri).append("] ").append(
                                    "Unable to reinitiate for reconnection. ").append(
                                    e.getMessage()).toString(), e);
                        } catch (UnknownServiceException e) {
                            logger.log(Level.SEVERE, new StringBuilder().append(
                                    "URI not valid.[").append(theUri).append("] ").append(
                                    "Unable to reinitiate for reconnection. ").append(
                                    e.getMessage()).toString(), e);
                        }catch(InterruptedException e){
                            logger.log(Level.SEVERE, new StringBuilder().append(
                                    "Wait was interrupted [").append(theUri).append("] ").append(
                                    "Unable to reinitiate for reconnection. ").append(
                                    e.getMessage()).toString(), e);
                        }
                    }
                });
            }
        }
    }

    public void peerRemoved( String diameterUri )
    {
        String message = "Peer Removed : " + diameterUri;
        // A removed peer that was not already down raises its own alarm once before its entry is
        // deleted; the overall alarm flag is not changed here.
        if ( connectionAlarmMap.containsKey(diameterUri) && (connectionAlarmMap.get(diameterUri) != RAISED)) {
            Services.notify(identifier + ":" + diameterUri, raise, message,triggerIdentifer);
            connectionAlarmMap.put(diameterUri, RAISED);
        }
        connectionAlarmMap.remove(diameterUri);
        if (logger.isLoggable(Level.FINER))
        {
            logger.finer( message );
        }
    }

}
