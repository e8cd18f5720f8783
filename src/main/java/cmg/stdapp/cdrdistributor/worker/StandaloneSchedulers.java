package cmg.stdapp.cdrdistributor.worker;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Standalone schedulers force the CDR Distributor to run, irrespective of the events triggering from CDR-BE.
 * - These events are notified irrespective of whether there is a file or not
 * 
 * Standalone scheduled Timer - runs once every twenty four hours from the scheduled date
 * Standalone Time sliced Timer - runs at a fixed interval
 * 
 * cleanUp cancels these timers
 * 
 * 
 * @see FileDistributor
 */
public class StandaloneSchedulers {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long TWENTYFOUR_HOURS = 24 * 60 * 60 * 1000;
	/**
	 * Both tasks share this single Timer thread, so they never run at the same time, and a slow
	 * run delays the other task.
	 */
	private Timer timer = new Timer("Charging CDR-BE: Scheduled-TimeSliced Distributor");
	private FileDistributor fileDistributorWorker;
	private Logger myLogger;


	private class TimeSlicedDistributorTask extends TimerTask {
		@Override
		public void run() {			
			// Exceptions are caught because an uncaught exception in a TimerTask ends the Timer
			// thread and cancels every task on it.
			try {
				if (myLogger.isLoggable(Level.FINER))  {
					myLogger.finer(Thread.currentThread().getName()	+ "starting file distribution");					
				}				
				fileDistributorWorker.notifyDistribution(FileDistributor.STANDALONE_FTP);
			} catch (Exception e) {
				myLogger.log(Level.SEVERE,
						"Thread name: " + Thread.currentThread().getName() + "Unexpected Exception occurred while processing. Cause was "
						+ e.getMessage(), e);
			}
		}
	}
	

	private class ScheduledDistributorTask extends TimerTask {
		@Override
		public void run() {			
			try {
				if (myLogger.isLoggable(Level.FINER))  {
					myLogger.finer(Thread.currentThread().getName()	+ "starting file distribution");					
				}				
				fileDistributorWorker.notifyDistribution(FileDistributor.STANDALONE_FTP);
							
			} catch (Exception e) {
				myLogger.log(Level.SEVERE,
						"Thread name: " + Thread.currentThread().getName() + "Unexpected Exception occurred while processing. Cause was "
						+ e.getMessage(), e);
			}
		}
	}

	
	/**
	 * Constructor for StandaloneSchedulers
	 * 
	 * @param fileDistributorWorker - distributor notified by the timers
	 * @param myLogger
	 */
	public StandaloneSchedulers(FileDistributor fileDistributorWorker, Logger myLogger) {
		super();
		this.fileDistributorWorker = fileDistributorWorker;
		this.myLogger = myLogger;		
	}
	
	
	/**
	 * Initializes the time sliced thread  - Standalone schedular
	 * @param distributionInterval time in milliseconds
	 */
	public void initializeTimeSlicedThread(long distributionInterval) {
		// Fixed-delay scheduling: the first run comes one interval after this call, and each later
		// run comes one interval after the previous run ends.
		timer.schedule(new TimeSlicedDistributorTask(), distributionInterval,distributionInterval);				
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Standalone Time Sliced distributor scheduler started.");
		}
	}
	
	
	/**
	 * Initializes the time scheduled thread  - Standalone schedular
	 * @param scheduledDate Date scheduled for distribution
	 */
	public void initializeScheduledDistributorThread(Date scheduledDate) {
		// Fixed-rate scheduling: if scheduledDate is already past, the missed runs are executed
		// back to back to catch up.
		timer.scheduleAtFixedRate(new ScheduledDistributorTask(), scheduledDate
				, TWENTYFOUR_HOURS);
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Standalone Scheduled Distributor scheduler started");
		}
	}
	
	
	/**
	 * Cancels all the timers, this kills the thread as well
	 */
	public void cleanUp() {
		// A cancelled Timer cannot take new tasks, so the initialize methods must not be called
		// after this.
		timer.cancel();
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Clean up: All standalone timers cancelled");
		}
	}	
}
