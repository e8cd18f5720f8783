/*
 * Forces distribution of the current file from one named timer, both at a fixed interval and once
 * a day from a start date. The interval task only calls the file worker's forceDistribution. The
 * daily task first calls the queue watcher's process method and then forceDistribution, so
 * whatever that processing adds is handled before the forced move. Both tasks share the timer's
 * single thread, so they never run at the same time. cleanUp() cancels the timer, after which
 * neither initialize method can schedule again.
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
public class TimeSlicedDistributorWorker {
    // The 24hrs(in milli-seconds) for the scheduled distributor.
    private static final long TWENTYFOUR_HOURS = 86400000L;
    /**
     * A single Timer whose one thread runs both task types one after another.
     */
    private Timer timer;
    private FileWorker fileWorker;
    private SubComponentLogger subComponentLogger;
    /**
     * Used only by the daily task.
     */
    private ConcurrentQueueWatcher queueWatcher;

    /**
     * Create a new TimeSlicedDistributorWorker.
     */
    public TimeSlicedDistributorWorker(ConcurrentQueueWatcher queueWatcher, FileWorker fileWorker,
            SubComponentLogger subComponentLogger) {
        this.timer = new Timer("Distributor-BE: Scheduled-TimeSliced Distributor");
        this.fileWorker = fileWorker;
        this.subComponentLogger = subComponentLogger;
        this.queueWatcher = queueWatcher;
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
         * Forces the distribution of the current file.
         */
        public void run() {
            // Exceptions are caught so the Timer thread survives; one that escaped run() would
            // cancel every task on this timer.
            try {
                fileWorker.forceDistribution();
                if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.Workflow).finer(
                            "File Movement executed by Max. Time for File.");
                }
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
            try {
                if (subComponentLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.MessageProcessing).finer(
                            Thread.currentThread().getName() + " starting processing records pending in queue.");
                }
                // Runs before forceDistribution so that what the queue watcher processes goes into
                // the movement that follows. An exception here skips the forced distribution for
                // this run.
                queueWatcher.process(1);
                if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.Workflow).finer(
                            Thread.currentThread().getName() + " starting file movement from temporary directory.");
                }
                fileWorker.forceDistribution();
                if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
                    subComponentLogger.getLogger(SubComponent.Workflow).finer("File movement Executed by Scheduled Distributor");
                }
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
        // Fixed delay: the first run comes one interval after this call and later runs one
        // interval after the previous one.
        timer.schedule(new TimeSlicedDistributorTask(), distributionInterval, distributionInterval);
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            // The logged name belongs to the calling thread, not to the timer's thread.
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
                    Thread.currentThread().getName() + " started.");
        }

    }

    /**
     * Initialize the scheduled processor thread.
     *
     * @param scheduledDate
     *            the date to start the distributor
     */
    public void initializeScheduledDistributorThread(final Date scheduledDate) {
        // Fixed rate every 24 hours from scheduledDate. A start date in the past makes the missed
        // runs execute at once to catch up.
        timer.scheduleAtFixedRate(new ScheduledDistributorTask(), scheduledDate, TWENTYFOUR_HOURS);
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
                    Thread.currentThread().getName() + " started.");
        }
    }

    /**
     * Clean up all threads.
     */
    public void cleanUp() {
        // After cancel no new task can be scheduled, but a run already under way still completes.
        timer.cancel();
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer("Clean up: All Schedulers cancelled");
        }
    }
}
