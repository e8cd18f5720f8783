/*
 * Runs a background thread that holds a configuration in the draining state until every registered
 * counter condition is fulfilled, then asks the parent node to stop it. start spawns at most one
 * thread per run, and stop blocks until that thread has exited; both coordinate through mutex,
 * shallRun and activeThreads. The condition list is guarded by the same mutex, so conditions can
 * change while draining. If draining is interrupted or stopping fails, the configuration is set
 * back to started and a state-change event is sent.
 */
package cmg.services.drainer;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.configurationmanagement.event.ServerConfigurationStateChanged;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Drainer implements Runnable {
    private final Logger logger;

    /**
     * Guards counterConditions and activeThreads, and is the monitor stop waits on until the
     * thread exits.
     */
    private final Object mutex = new Object();

    /**
     * Volatile so that the drain thread sees stop's write between polls without holding mutex.
     */
    private volatile boolean shallRun;

    /**
     * Counts drain threads not yet finished. It is incremented in start and decremented only in
     * run's finally block.
     */
    private int activeThreads;

    private final List<CounterCondition> counterConditions = new ArrayList<>();

    private final ConfigurableNodeImpl parent;

    private final Configuration configuration;

    public Drainer(ConfigurableNodeImpl parent, Configuration configuration) {
        logger = LoggerFactory.createLogger("module.Online Module.Launcher And Drainer");

        this.parent = parent;
        this.configuration = configuration;
    }

    public void addCounterCondition(CounterCondition counterCondition) {
        synchronized (mutex) {
            counterConditions.add(counterCondition);
        }
    }

    public boolean removeCounterCondition(CounterCondition counterCondition) {
        synchronized (mutex) {
            return counterConditions.remove(counterCondition);
        }
    }

    public void clearCounterConditions() {
        synchronized (mutex) {
            counterConditions.clear();
        }
    }

    public void start() {
        synchronized (mutex) {
            // A second start while running does nothing, so a run has one drain thread.
            if (false == shallRun) {
                shallRun = true;
                activeThreads++;
                Thread thread = new Thread(this, configuration.getDisplayName()
                        + "_DrainThread");
                thread.start();
            }
        }
    }

    public void stop() {
        synchronized (mutex) {
            if (true == shallRun) {
                shallRun = false;
                // wait releases mutex, which lets run's finally block take it, decrement
                // activeThreads and call notifyAll. An interrupt ends the wait early and sets the
                // interrupt flag again.
                try {
                    while (activeThreads > 0) {
                        mutex.wait();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public boolean isRunning() {
        return shallRun;
    }

    @Override
    public void run() {
        try {
            // Runs on the drain thread. An exception caught below ends the thread here without
            // entering the polling loop.
            configuration.getState().setDraining();

            if (null != counterConditions) {
                do {
                    // Starts true, so an empty condition list stops the configuration on the first
                    // pass; a single unfulfilled condition keeps draining.
                    boolean shallStopTheConfiguration = true;
                    synchronized (mutex) {
                        for (CounterCondition counterCondition : counterConditions) {
                            if (false == counterCondition.isFulfilled()) {
                                shallStopTheConfiguration = false;
                                break;
                            }
                        }
                    }

                    try {
                        if (shallStopTheConfiguration) {
                            // Cleared before the stop call, so the loop ends after this pass
                            // whether or not stop throws.
                            shallRun = false;
                            parent.stop(configuration.getConfigId(), false,
                                    true, true);
                        } else {
                            // Polls every 500 ms. Once stop clears shallRun, the loop ends after
                            // the current sleep, and an interrupt during the sleep goes to the
                            // handler below.
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException e) {
                        shallRun = false;
                        logger
                                .log(Level.WARNING,
                                        "The draining was interrupted.", e);

                        // Draining is abandoned, so the configuration is reported as started
                        // again.
                        setConfigStateStarted(configuration.getConfigRevId());
                    } catch (IllegalConfigurationException e) {
                        shallRun = false;
                        logger.log(
                                Level.WARNING,
                                "Error trying to stop the configuration from the draining state: "
                                        + e.getMessage(), e);

                        setConfigStateStarted(configuration.getConfigRevId());
                    }
                } while (shallRun);
            }
            synchronized (mutex) {
                mutex.notify();
            }
        } catch (RemoteException e) {
            logger.log(Level.SEVERE, "Caught remote exception in drainer", e);
        } catch (ServiceNotAvailableException e) {
            logger.log(Level.SEVERE, "Caught exception in drainer", e);
        } finally {
            // Runs on every exit path, so a thread blocked in stop is woken even when the loop
            // ends by exception.
            synchronized (mutex) {
                shallRun = false;
                activeThreads--;
                mutex.notifyAll();
            }
        }
    }

    /**
     * Sets the local state first, then sends an event describing the change from draining to
     * started, including this server's id. A failure while sending propagates to run's catch
     * blocks.
     */
    private void setConfigStateStarted(ConfigRevId revId)
            throws RemoteException, ServiceNotAvailableException {
        configuration.getState().setStarted();

        MM_Message guiMessage = MessageFactory.createEventMessage();
        ServerConfigurationStateChanged event = new ServerConfigurationStateChanged(
                new ConfigState(ConfigState.STARTED), new ConfigState(
                        ConfigState.DRAINING), configuration.getConfigRevId(),
                CommunicationManager.getInstance().getServerId());
        guiMessage.setBody(event);
        ManagerResponseHandler.getInstance().sendCommandReply(guiMessage);
    }

}
