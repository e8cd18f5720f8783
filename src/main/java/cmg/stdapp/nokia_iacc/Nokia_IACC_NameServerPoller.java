package cmg.stdapp.nokia_iacc;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class that will register this activity in the specified name service.
 * 
 */
public final class Nokia_IACC_NameServerPoller extends Thread
{
    /**
     * This task is alive. Set this to false to stop this task.
     */
    private volatile boolean isAlive = true;

    /**
     * The interval to wait before re-binding to the name server when the name service was ok at last attempt. (ms)
     */
    private final long pollInterval;

    /**
     * The interval to wait before attempting to reconnect when name server connection has been lost. (ms)
     */
    private final long reconnectInterval;

    /**
     * The activity to notify when name service connection has been established
     */
    private final Nokia_IACC_Activity iaccActivity;

    /**
     * My Registrator of events.
     */
    private final Logger myLogger;

    /**
     * Create a name server poller.<br>
     * 
     * @param pollInterval interval in seconds to poll for name server problems.
     * @param reconnectInterval interval in seconds to attempt reconnect when name service was not ok at last attempt
     * @param activity the IACC activity to re-bind to the name service.
     * @param logger
     */
    public Nokia_IACC_NameServerPoller(long pollInterval, long reconnectInterval, Nokia_IACC_Activity activity, Logger logger)
    {
        // Both intervals arrive in seconds and are stored in ms. 60 becomes 60000.
        this.pollInterval = 1000 * pollInterval;
        this.reconnectInterval = 1000 * reconnectInterval;
        this.iaccActivity = activity;
        this.myLogger = logger;
    }

    /**
     * Stop polling name server.
     */
    public void stopRunning()
    {
        try
        {
            // Stop the thread
            synchronized (this)
            {
                isAlive = false;
                this.notifyAll();
                join();
            }
        }
        catch (InterruptedException e)
        {
            myLogger.log(Level.WARNING, "Interrupted while waiting for thread to stop");
        }
        myLogger.finer("NameServerPoller stopped.");
    }

    /**
     * Run: Registers the specified component in name service, then periodically re-registers the component until stopped.
     */
    @Override
    public void run()
    {
        myLogger.finer("NameServerPoller started.");

        // Register the component at startup, so that we know it is up properly.
        boolean isNameServerOK = iaccActivity.rebind();
        if (isNameServerOK)
        {
            Services.notify(getName(), NotificationId.getNotificationId("NOKIA_IACC_LOST_NAME_SERVER_ERROR_CEASE"),
                            "Registered Nokia IACC service in name service", "");
        }
        else
        {
            Services.notify(getName(), NotificationId.getNotificationId("NOKIA_IACC_LOST_NAME_SERVER_ERROR"), "", "");
        }

        long sleepTime;
        while (isAlive)
        {
            // Transitions: ok to ok waits pollInterval. ok to failed raises the alarm and retries
            // at once. failed to ok clears the alarm. failed to failed waits reconnectInterval.
            boolean wasNamerviceOk = isNameServerOK;

            // Register me. The re-bind will succeed if the name server is accessible!
            isNameServerOK = iaccActivity.rebind();

            // Waiting time depends on if the name service is operational
            if (wasNamerviceOk)
            {
                if (isNameServerOK)
                {
                    sleepTime = pollInterval;
                }
                else
                {
                    Services.notify(getName(), NotificationId.getNotificationId("NOKIA_IACC_LOST_NAME_SERVER_ERROR"), "", "");
                    myLogger.severe("Name server for Nokia IACC service is not available anymore. Please re-establish the name server immediatley");
                    // Skips the wait so rebind is retried immediately. The next pass sees the
                    // previous state as failed and either clears the alarm or waits
                    // reconnectInterval.
                    continue;
                }
            }
            else
            {
                if (isNameServerOK)
                {
                    Services.notify(getName(), NotificationId.getNotificationId("NOKIA_IACC_LOST_NAME_SERVER_ERROR_CEASE"),
                                    "Registered Nokia IACC service in name service", "");
                    myLogger.warning("Name server for Nokia IACC service is now available again");
                    sleepTime = pollInterval;
                }
                else
                {
                    // Still no contact with name service
                    sleepTime = reconnectInterval;
                }
            }

            synchronized (this)
            {
                try
                {
                    // isAlive is rechecked under the same lock that stopRunning uses to clear it
                    // and notify, so a stop issued just before the wait is not slept through.
                    if (isAlive)
                    {
                        wait(sleepTime);
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt only ends the current wait. Polling continues until isAlive is
                    // cleared.
                    myLogger.log(Level.WARNING, "Interrupted while waiting for new task");
                }
            }
        }

        // Clean up before stopping. If the name service is operational
        // we will be kind and unbind from the name service.
        if (isNameServerOK)
        {
            iaccActivity.unbind();
        }
    }
}
