/*
 * Starts standalone file distribution on the given worker from one named background timer, either
 * every given interval or once a day from a start date. Both task types make the same
 * notifyDistribution call with STANDALONE_FTP and differ only in how they are scheduled. A Timer
 * runs all its tasks on one thread, so runs never overlap and a slow run delays the next one. Once
 * cleanUp() cancels the timer, trying to schedule on it again throws IllegalStateException.
 */
package cmg.stdapp.distributor.worker;

import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.logging.SubComponent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Container for all the schedulers required by the processor.
 */
public class StandaloneSchedulers {
    // The 24hrs(in milli-seconds) for the scheduled distributor.
    private static final long TWENTYFOUR_HOURS = 86400000L;
    /**
     * A single Timer whose one non-daemon thread runs every task scheduled by this class.
     */
    private Timer timer;
    private DistributorWorker fileDistributorWorker;
    private SubComponentLogger subComponentLogger;

    /**
     * Create a new StandaloneSchedulers.
     */
    public StandaloneSchedulers(DistributorWorker worker, final SubComponentLogger myLogger) {
        // This name is what the tasks' log lines show through Thread.currentThread().
        timer = new Timer("Distributor BE: Scheduled-TimeSliced Distributor");
        this.fileDistributorWorker = worker;
        this.subComponentLogger = myLogger;
    }

    /**
     * Timer task for the time-sliced processor.
     */
    private class TimeSlicedDistributorTask extends TimerTask {
        /**
         * Creates a new TimeSlicedDistributorTask.
         */
        public TimeSlicedDistributorTask() {
        }

        /**
         * Starts the file distributor.
         */
        public void run() {
            // Catching every Exception keeps the timer alive. An exception that escapes a
            // TimerTask ends the Timer's thread and cancels all of its tasks.
            try {
                if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.Workflow).finer(
                            Thread.currentThread().getName() + " starting file distribution");
                }
                fileDistributorWorker.notifyDistribution(DistributorWorker.STANDALONE_FTP);
            } catch (Exception e) {
                subComponentLogger.getLogger(SubComponent.Workflow).log(
                        Level.SEVERE,
                        "Thread name: " + Thread.currentThread().getName()
                                + " Unexpected Exception occurred while processing. Cause was " + e.getMessage(), e);
            }
        }
    }

    /**
     * Timer task for the scheduled distributor.
     */
    private class ScheduledDistributorTask extends TimerTask {
        /**
         * Creates a new ScheduledDistributorTask.
         */
        public ScheduledDistributorTask() {
        }

        /**
         * Starts the file distributor
         */
        public void run() {
            // Same body as the interval task; only its daily schedule differs.
            try {
                if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.Workflow).finer(
                            Thread.currentThread().getName() + " starting file distribution");
                }
                fileDistributorWorker.notifyDistribution(DistributorWorker.STANDALONE_FTP);
            } catch (Exception e) {
                subComponentLogger.getLogger(SubComponent.Workflow).log(
                        Level.SEVERE,
                        "Thread name: " + Thread.currentThread().getName()
                                + " Unexpected Exception occurred while processing. Cause was " + e.getMessage(), e);
            }
        }
    }

    /**
     * Initialize the fixed rate time-sliced read thread.
     *
     * @param distributionInterval
     *            the interval between distribution attempts in milli-seconds
     */
    public void initializeTimeSlicedThread(final long distributionInterval) {
        // Fixed delay: the first run comes one interval after this call, and each later run one
        // interval after the previous run, so a late run pushes back the ones after it.
        timer.schedule(new TimeSlicedDistributorTask(), distributionInterval, distributionInterval);
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
                    "Standalone Time Sliced distributor scheduler started.");
        }
    }

    /**
     * Initialize the scheduled distributor thread.
     *
     * @param scheduledDate
     *            the date to start the distributor
     */
    public void initializeScheduledDistributorThread(final Date scheduledDate) {
        // Fixed rate every 24 hours from scheduledDate. If that date has already passed, the
        // missed runs are executed right away to catch up.
        timer.scheduleAtFixedRate(new ScheduledDistributorTask(), scheduledDate, TWENTYFOUR_HOURS);
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
                    "Standalone Scheduled Distributor scheduler started");
        }
    }

    /**
     * Clean up all threads.
     */
    public void cleanUp() {
        // Cancelling drops all scheduled tasks but lets a run already in progress finish.
        timer.cancel();
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer("Clean up: All standalone timers cancelled");
        }
    }
}
