/*
 * Runs a background loop that checks the Parlay name-server registration through a ChargingManager
 * and re-registers whenever the check fails. It raises a fault notification when the registration
 * is lost and a cease notification when it is back. Each pass does one check or one reconnect
 * attempt and then waits pollInterval or reconnectInterval milliseconds. stopRunning sets
 * shallStop and then blocks until run clears stillRunning, so it must be called from a thread
 * other than the poller.
 */
package cmg.protocols.parlay;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Logger;

/**
 * This thread can be used to ensure that at least one reference always exist to
 * the Parlay framework. 
 */
public final class NameServerPoller extends Thread {

    private volatile boolean shallStop = false;
    private volatile boolean stillRunning = false;
    private long pollInterval;
    private long reconnectInterval;
    private ChargingManager cm;
    
    private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
    private Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
    
    public NameServerPoller(long pollInterval, long reconnectInterval, ChargingManager cm) {
        // Intervals are given in seconds and stored in milliseconds, so 30 becomes 30000.
        this.pollInterval = 1000 * pollInterval;
        this.reconnectInterval = 1000 * reconnectInterval;
        this.cm = cm;
    }

    public void stopRunning() {
        shallStop = true;
        // Polls every 200 ms until run reaches its end. Both flags are volatile, so a change made
        // on one thread is seen by the other.
        while (stillRunning) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
    }
    
    public void run() {
        
        stillRunning = true;
        boolean nameServerOK = true;
        boolean firstRun = true;
        
        while (!shallStop) {
            
            long sleepTime;
            if (nameServerOK) {
                nameServerOK = cm.checkNameServer();
                if (!nameServerOK) {
                    Services.notify(this.getName(), 
                                    NotificationId.getNotificationId("PARLAY_LOST_NAME_SERVER_ERROR"), 
                                    "", 
                                    "");
                    myLogger.severe("Name server for parlay service is not available anymore. Please re-establish the name server immediatley");
                    // Skipping the wait here means the next pass at once tries
                    // reRegisterInNameServer, because nameServerOK is now false.
                    continue;
                }
                // The cease notification is sent once, on the first successful check.
                if(firstRun) {
                	Services.notify(this.getName(), 
                            NotificationId.getNotificationId("PARLAY_LOST_NAME_SERVER_ERROR_CEASE"), 
                            "Registered Parlay Charging FrontEnd in name service", 
                            "");
                	firstRun = false;
                }
                sleepTime = pollInterval;
            } else {
                nameServerOK = cm.reRegisterInNameServer();
                if (nameServerOK) {
                	Services.notify(this.getName(), 
                            NotificationId.getNotificationId("PARLAY_LOST_NAME_SERVER_ERROR_CEASE"), 
                            "Registered Parlay Charging FrontEnd in name service", 
                            "");
                    myLogger.warning("Name server for parlay service is now available again");
                    sleepTime = pollInterval;
                } else {
                    sleepTime = reconnectInterval;
                }
            }
            
            long startTime = System.currentTimeMillis();
            // Waits in 100 ms steps rather than one long sleep, so a stop request is noticed
            // within about 100 ms. With sleepTime 30000 this loop runs about 300 times.
            while (! shallStop) {
                long now = System.currentTimeMillis();
                if (startTime + sleepTime <= now) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Throwable t) {  }
            }
        } // while
        stillRunning = false;
    }
}
