/*
 * Detects and repairs lost ABM server connections on a background thread. A timer task polls every
 * server's connection every 20 ms and posts any disconnected one to a queue. The run loop takes
 * each queued server, marks it broken, tells the connection manager through checkServers and
 * starts a RepairThread that retries reconnect at a fixed interval. When a repair succeeds,
 * serverRepaired removes the server from the broken set and calls onServerRepaired. brokenServers
 * and activeRepairThreads are shared between these threads and each is guarded by its own monitor;
 * terminate stops the loop, the timer and every running repair thread.
 */
package cmg.stdapp.abm;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AbmConnectionWatcher extends Thread {

    private final Logger logger;

    /**
     * Volatile so the repair threads and the run loop see the flag set by terminate without
     * locking.
     */
    private volatile boolean shutdownRequested = false;
    private final AbstractConnectionManager myConnectionManager;
    /**
     * Hands servers from the monitor timer thread to the run loop; serverDown adds a server only
     * if it is neither queued nor already marked broken.
     */
    private final BlockingQueue<ServerInfo> inbox =
            new LinkedBlockingQueue<ServerInfo>();
    /**
     * Servers currently under repair. Comparing its size with the manager's server count tells
     * whether every server is lost.
     */
    private final List<ServerInfo> brokenServers = new ArrayList<ServerInfo>();
    private final Timer myMonitorTimer = new Timer();
    /**
     * Kept so the shutdown path can interrupt and join each thread; a thread removes itself here
     * once its repair is reported.
     */
    private final List<RepairThread> activeRepairThreads =
            new ArrayList<RepairThread>();
    private AtomicInteger repairThreadId = new AtomicInteger(0);
    /**
     * Sleep between reconnect attempts in each RepairThread.
     */
    private final long reparationThreadReconnectionInterval;

    public AbmConnectionWatcher(
            AbstractConnectionManager aConnectionManager,
            long aReconnectIntervalMillis, Logger aLogger, String aName) {
        super();

        reparationThreadReconnectionInterval = aReconnectIntervalMillis;
        logger = aLogger;
        myConnectionManager = aConnectionManager;

        setName("AbmConnectionWatcher " + aName);
    }

    /**
     * The interrupt wakes run() from inbox.take(), and join waits until the timer and all repair
     * threads have been stopped.
     */
    public void terminate() throws InterruptedException {
        shutdownRequested = true;
        interrupt();
        join();
    }

    /**
     * Retries one server's connection until it reports connected or shutdown is requested.
     */
    private class RepairThread extends Thread {
        private ServerInfo myServerToFix;
        private long myReconnectionInterval;

        public RepairThread(ServerInfo aServerToFix,
                long aReconnectionInterval) {
            myServerToFix = aServerToFix;
            myReconnectionInterval = aReconnectionInterval;

            setName("RepairThread "
                    + Integer.toString(repairThreadId.getAndIncrement()));
        }

        /**
         * Interrupting wakes the sleep between attempts, which makes run return without reporting
         * a repair.
         */
        public void terminate() {
            try {
                interrupt();
                join();
            } catch (InterruptedException e) {
                // no further action
            }

        }

        @Override
        public void run() {
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("RepairThread for "
                        + myServerToFix.getName() + " started");
            }

            boolean connectionFixed = false;

            while (!connectionFixed && !shutdownRequested) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("Attempting reconnection to "
                            + myServerToFix.getName());
                }

                AbmConnection theConnection = myServerToFix.getConnection();

                // Only attempt repair when the connection is really down...
                if (!theConnection.isConnected()) {
                    theConnection.reconnect();
                }

                // Success is assumed, then rechecked; if the connection was already up, no
                // reconnect is made and the loop ends at once.
                connectionFixed = true;

                if (!theConnection.isConnected()) {
                    connectionFixed = false;
                    try {
                        Thread.sleep(myReconnectionInterval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }

            // Skipped during shutdown, so the manager gets no repair callback while stopping.
            if (!shutdownRequested) {
                serverRepaired(myServerToFix, this);
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.finer("RepairThread for "
                        + myServerToFix.getName() + " finished");
            }
        }
    }

    private class MonitorTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. A server that stays down over many 20 ms ticks is passed
            // to serverDown each time but queued only once.
            for (ServerInfo theServer : myConnectionManager.getServerList()) {
                AbmConnection connection = theServer.getConnection();
                if (!connection.isConnected()) {
                    serverDown(theServer);
                }
            }
        }
    }

    private void serverRepaired(ServerInfo fixedServer,
            RepairThread responsibleThread) {

        synchronized (brokenServers) {
            brokenServers.remove(fixedServer);
            if (logger.isLoggable(Level.INFO)) {
                logger.info("ABM master " + fixedServer.getName()
                        + " reconnected");
            }
            // Evaluated after the removal: with 3 servers, if 2 are still broken now, all 3 were
            // broken before this repair.
            boolean weUsedToBeAllOutOfServers =
                    (brokenServers.size() ==
                    myConnectionManager.getServerList().size() - 1);
            // Called while holding brokenServers, so it cannot interleave with checkServers from
            // the run loop.
            myConnectionManager.onServerRepaired(fixedServer,
                    weUsedToBeAllOutOfServers);
        }

        synchronized (activeRepairThreads) {
            activeRepairThreads.remove(responsibleThread);
        }

    }

    public void serverDown(ServerInfo brokenServer) {
        if (!(inbox.contains(brokenServer))
                &&
                !(brokenServers.contains(brokenServer))) {
            inbox.offer(brokenServer);
        }
    }

    @Override
    public void run() {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Connectionwatcher started");
        }

        // Listening to the broken servers posted on the inbox
        MonitorTask monitorTask = new MonitorTask();
        // Zero start delay, then every 20 ms.
        myMonitorTimer.schedule(monitorTask, 0, 20);

        while (!shutdownRequested) {
            try {
                // Blocks until a server is posted; the interrupt from terminate throws here, is
                // caught below, and the loop condition then ends the loop.
                ServerInfo brokenServer = inbox.take();

                synchronized (brokenServers) {
                    // Checked again because the same server can be queued a second time before it
                    // is marked broken.
                    if (brokenServers.contains(brokenServer)) {
                        continue;
                    }

                    brokenServers.add(brokenServer);
                    brokenServer.getConnection().reportDisconnected();
                    // For example, with 2 servers and both now broken, allLost is true.
                    boolean allLost = (brokenServers.size() ==
                            myConnectionManager.getServerList().size());
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.severe("Connection lost to ABM master "
                                + brokenServer.getName());
                    }
                    myConnectionManager.checkServers(brokenServer, allLost);
                }

                // Start a new thread to repair the broken server
                RepairThread repairThread =
                        new RepairThread(brokenServer,
                                reparationThreadReconnectionInterval);
                repairThread.start();
                synchronized (activeRepairThreads) {
                    activeRepairThreads.add(repairThread);
                }
            } catch (InterruptedException e) {
                // no further action
            }
        }

        // Clean up task
        monitorTask.cancel();
        monitorTask = null;
        myMonitorTimer.cancel();

        // Terminate ALL repair threads
        List<RepairThread> threadsToStop;
        synchronized (activeRepairThreads) {
            // The list is copied and cleared under the lock so the joins below don't hold the lock
            // that a finishing RepairThread may need in serverRepaired.
            threadsToStop = new ArrayList<RepairThread>(activeRepairThreads);
            activeRepairThreads.clear();
        }
        for (RepairThread repairThread : threadsToStop) {
            repairThread.terminate();
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Connectionwatcher finished");
        }
    }
}
