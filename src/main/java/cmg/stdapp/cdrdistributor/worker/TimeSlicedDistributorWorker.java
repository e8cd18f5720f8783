/*
 * Both task kinds share one Timer thread, so an interval run and a daily run never overlap. Each
 * task catches every Exception and logs it, because an exception escaping a TimerTask ends the
 * Timer thread and cancels all later runs.
 */
package cmg.stdapp.cdrdistributor.worker;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Closes the CDR file in progress and hands it on for distribution, every interval and at the
 * scheduled times of day; at a scheduled time the records pending in the queue are written first.
 */
public class TimeSlicedDistributorWorker {

	private static final long TWENTYFOUR_HOURS = 86400000L;

	private final Timer timer = new Timer("CDR Distributor: Scheduled-TimeSliced Distributor");

	private final ConcurrentQueueWatcher queueWatcher;

	private final FileWorker fileWorker;

	private final Logger myLogger;

	public TimeSlicedDistributorWorker(ConcurrentQueueWatcher queueWatcher, FileWorker fileWorker, Logger myLogger) {
		this.queueWatcher = queueWatcher;
		this.fileWorker = fileWorker;
		this.myLogger = myLogger;
	}

	private class TimeSlicedDistributorTask extends TimerTask {
		public void run() {
			try {
				fileWorker.prepareFileForDistribution();
			} catch (Exception e) {
				myLogger.log(Level.SEVERE, "Unexpected Exception occurred while distributing. Cause was " + e.getMessage(), e);
			}
		}
	}

	private class ScheduledDistributorTask extends TimerTask {
		public void run() {
			try {
				queueWatcher.process(1);
				fileWorker.prepareFileForDistribution();
			} catch (Exception e) {
				myLogger.log(Level.SEVERE, "Unexpected Exception occurred while distributing. Cause was " + e.getMessage(), e);
			}
		}
	}

	public void initializeTimeSlicedThread(long distributionInterval) {
		// With fixed delay, the first run comes one interval after this call, and each later run
		// comes one interval after the previous run actually started.
		timer.schedule(new TimeSlicedDistributorTask(), distributionInterval, distributionInterval);
	}

	public void initializeScheduledDistributorThread(Date scheduledDate) {
		// Fixed-rate runs stay anchored to scheduledDate; if that date is already past, the missed
		// runs fire back to back to catch up.
		timer.scheduleAtFixedRate(new ScheduledDistributorTask(), scheduledDate, TWENTYFOUR_HOURS);
	}

	public void cleanUp() {
		// After cancel the Timer takes no new tasks, so either initialize method then throws
		// IllegalStateException.
		timer.cancel();
	}
}
