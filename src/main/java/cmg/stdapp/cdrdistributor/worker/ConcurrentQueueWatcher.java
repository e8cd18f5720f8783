/*
 * Batches byte-array payloads from a shared blocking queue into single Record objects and hands
 * each to a FileWorker. A drain is triggered either by queue size, when a producer calls notifyAdd
 * after adding, or by a repeating Timer task. Both paths go through the synchronized process
 * method, which takes everything present, concatenates the bytes and enqueues one Record,
 * returning the items to the queue if enqueueing fails. A size-triggered drain restarts the timer
 * so the timed flush comes a full interval later. cleanUp stops the timer and drains once more.
 */
package cmg.stdapp.cdrdistributor.worker;

import cmg.stdapp.cdrdistributor.Record;
import cmg.stdapp.cdrdistributor.exception.QueueingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConcurrentQueueWatcher {
	
	private ReentrantLock myProcessingThreadLock = new ReentrantLock();
	private FileWorker myFileWorker;
	private long myTimeBasedCriteriaForTrigger;
	private int mySizeBasedCriteriaForTrigger;
	private Logger myLogger;
	private Timer myTimer = new Timer("Charging CDR-BE: Time Sliced Timer");
	private TimerTask myTimerTask;
	LinkedBlockingQueue<byte[]> myParentQueue;
	
	public ConcurrentQueueWatcher(int sizeBasedCriteriaForTrigger, long timeBasedCriteriaForTrigger, LinkedBlockingQueue<byte[]> queue, Logger logger, FileWorker fileWorker) {
		myLogger = logger;
		myFileWorker = fileWorker;
		mySizeBasedCriteriaForTrigger = sizeBasedCriteriaForTrigger;
		// A value of 0 or less leaves the timer unscheduled in initializeWatcher, disabling the
		// time trigger.
		myTimeBasedCriteriaForTrigger = timeBasedCriteriaForTrigger * 1000; // convert to milliseconds multiply by 1000.
		myParentQueue = queue;
		initializeWatcher();
	}
	
	public void notifyAdd() {

		// A size criterion of 0 disables the size trigger; with 100, the 100th queued item starts
		// a drain.
		if (mySizeBasedCriteriaForTrigger != 0 && myParentQueue.size() >= mySizeBasedCriteriaForTrigger ) {

			// only one thread drains at a time; others simply skip
			if (myProcessingThreadLock.tryLock()) {

				try {
					try {
						// Re-checks because producers keep adding while a drain runs; a
						// QueueingException from process ends the loop, because it is caught
						// outside it.
						while (myParentQueue.size() >= mySizeBasedCriteriaForTrigger) {
							process(0);
						}
					} catch (IOException e) {
						myLogger.log(Level.SEVERE, "File worker was unable to wrote to or close the output stream.", e);
					} catch (QueueingException e) {
						myLogger.log(Level.SEVERE, "File worker was unable to store data as requested.", e);
					}
					
					// myTimerTask is null when the time trigger is disabled; otherwise the timed
					// flush is pushed back a full interval from this drain.
					if(myTimerTask != null)
						resetTimer();
				} finally {
					myProcessingThreadLock.unlock();
				}
			}
		}
	}

	/**
	 * Synchronized so timer, size and cleanup drains never interleave; source is stored on the
	 * Record, and every call here passes 0. Only as many items as the size read at drain time are
	 * taken, and later arrivals wait for the next call.
	 */
	public synchronized void process(int source) throws IOException, QueueingException {
		if (myParentQueue.size() > 0) {
			List<byte[]> drainedObjectList = new ArrayList<byte[]>();
			myParentQueue.drainTo(drainedObjectList, myParentQueue.size());
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (byte[] data : drainedObjectList) {
				os.write(data);
			}
			Record record = new Record();
			record.setCdrRecord(os.toByteArray());
			record.setNumberOfRecords(drainedObjectList.size());
			record.setSource(source);
			
			if(myLogger.isLoggable(Level.FINER))
				myLogger.log(Level.FINER, Thread.currentThread().getName() + "Drained queue. Total records drained: " + record.getNumberOfRecords()); 
			
			try {
				myFileWorker.enqueue(record);
			} catch (QueueingException e) {
				// Re-added items go to the tail, so items that arrived during the drain now sit
				// ahead of them.
				myParentQueue.addAll(drainedObjectList);
				throw e;
			}
			os.close();
		}
	}
	
	/**
	 * Catches every Exception because an exception escaping run would end the Timer thread and
	 * stop all further timed drains.
	 */
	private class TimeSlicedTimerTask extends TimerTask {

		@Override
		public void run() {

			try {
				process(0);
			} catch (IOException e) {
				myLogger.log(Level.WARNING, "Error in output stream. " + e.getMessage(), e);
			} catch (QueueingException e) {
				myLogger.log(Level.SEVERE, "Error Enqueing data for disk writing. " + e.getMessage(), e);
			}catch (Exception e) {
				myLogger.log(Level.SEVERE, "Unexpected error occured in Timer Thread. " + e.getMessage(), e);
			}
		}
	}
	
	private void resetTimer() {

		// A cancelled or already scheduled TimerTask cannot be scheduled again, so a fresh task
		// replaces it.
		myTimerTask.cancel();
		myTimerTask = new TimeSlicedTimerTask();
		// First run one interval from now, then repeats with a fixed delay of one interval.
		myTimer.schedule(myTimerTask, new Date(System.currentTimeMillis() + myTimeBasedCriteriaForTrigger), myTimeBasedCriteriaForTrigger);
		
		if(myLogger.isLoggable(Level.FINER))
			myLogger.log(Level.FINER, Thread.currentThread().getName() + "Time to memory scheduler reinitialized.");
	}
	
	/**
	 * Leaves myTimerTask null when the interval is not positive, which notifyAdd checks before
	 * resetting.
	 */
	public void initializeWatcher() {
		
		if (myTimeBasedCriteriaForTrigger > 0) {
			myTimerTask = new TimeSlicedTimerTask();
			myTimer.schedule(myTimerTask, new Date(System.currentTimeMillis() + myTimeBasedCriteriaForTrigger), myTimeBasedCriteriaForTrigger);
			if(myLogger.isLoggable(Level.FINER))
				myLogger.log(Level.FINER, "Time in memory scheduler thread started with time interval in milliseconds : " + myTimeBasedCriteriaForTrigger);
			
		}

	}
	
	public void cleanUp() {
		
		if(myLogger.isLoggable(Level.FINER))
			myLogger.log(Level.FINER, "Time in memory scheduler cancelled");
		
		// A cancelled Timer accepts no new tasks, so the watcher cannot be restarted after
		// cleanUp.
		myTimer.cancel();
		
		try {
			if(myLogger.isLoggable(Level.FINER))
				myLogger.log(Level.FINER, "Clean up: Processing remaining data from queue before activity shutdown");
			// One final drain; if enqueueing fails, the items go back on the queue and the failure
			// is only logged.
			process(0);
		} catch (IOException e) {
			myLogger.log(Level.WARNING, "Clean up: Error in output stream. " + e.getMessage(), e);
		} catch (QueueingException e) {
			myLogger.log(Level.SEVERE, "Clean Up: Error Enqueing data for disk writing. " + e.getMessage(), e);
		}
	}

}
