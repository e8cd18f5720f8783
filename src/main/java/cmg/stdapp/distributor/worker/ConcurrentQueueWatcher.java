/*
 * Batches queued CDR objects and hands them to a FileWorker as Record objects, flushing when the
 * queue reaches a size threshold or a fixed time interval passes. Producers add to the shared
 * LinkedBlockingQueue and call notifyAdd, which wakes a dedicated block-size thread. A
 * java.util.Timer task flushes on the interval, and each size-based flush pushes the next timed
 * flush a full interval later. Both paths go through process, whose lock lets only one drain run
 * at a time. cleanUp stops both triggers and drains what is left, so it must be the last call.
 */
package cmg.stdapp.distributor.worker;

import cmg.stdapp.distributor.Record;
import cmg.util.SubComponentLogger;

import cmg.util.distribution.worker.QueueingException;
import com.ericsson.cm.common.logging.SubComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Concurrent Queue Watcher.
 * 
 * Drains the queue to the file worker when either the block size
 * or the time based trigger fires.
 */
public class ConcurrentQueueWatcher {

	/**
	 * Guards process; because process uses tryLock, a second concurrent caller skips its drain
	 * instead of waiting.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Monitor the block-size thread waits on; notifyAdd and cleanUp notify it.
	 */
	private Object waitObject = new Object();
	/**
	 * Taken only with tryLock in notifyAdd, so producers that lose the race skip the notify
	 * instead of blocking.
	 */
	private ReentrantLock processingThreadLock = new ReentrantLock();
	/**
	 * Keeps the block-size loop running; cleanUp clears it under waitObject, which also stops
	 * resetTimer from scheduling new tasks.
	 */
	private boolean doBlockSizedProcessing = true;
	private FileWorker fileWorker;
	/**
	 * Flush interval in milliseconds as passed to Timer.schedule; zero or less disables the timed
	 * trigger.
	 */
	private long timeBasedCriteriaForTrigger;
	/**
	 * Queue size that triggers a flush; zero or less disables the size trigger and its thread.
	 */
	private int sizeBasedCriteriaForTrigger;
	private Thread blockSizedThreadInstance;
	private SubComponentLogger subComponentLogger; 	
	private LinkedBlockingQueue<Object> queue;
	/**
	 * Chooses the source stamped on timed flushes: 1 when true, else 0.
	 */
	private final boolean distributorModeRequired; 

	/**
	 * Field initializers, including timer declared further down, run before this body, so
	 * initializeWatcher can already schedule on timer here.
	 */
	public ConcurrentQueueWatcher(final int sizeBasedCriteriaForTrigger, final long timeBasedCriteriaForTrigger, final LinkedBlockingQueue<Object> queue, 
			final SubComponentLogger subComponentLogger, final FileWorker fileWorker, boolean distributorModeRequired) {
		this.subComponentLogger = subComponentLogger;
		this.fileWorker = fileWorker;
		this.sizeBasedCriteriaForTrigger = sizeBasedCriteriaForTrigger;
		this.timeBasedCriteriaForTrigger = timeBasedCriteriaForTrigger;
		this.queue = queue;
		this.distributorModeRequired = distributorModeRequired;
		initializeWatcher();
	}
	
	/**
	 * Called after adding to the queue; wakes the block-size thread only once the queue holds at
	 * least the threshold, e.g. with a threshold of 100 the first 99 adds notify nothing.
	 */
	public void notifyAdd() {		
		if(canNotify() && this.processingThreadLock.tryLock()) {
			try {
				if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER, "Lock obtained by activity thread to notify Block size based trigger");
				}
				synchronized (waitObject) {
					waitObject.notify();
				}
			} finally {
				processingThreadLock.unlock();
				if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER, "Lock released by activity thread");
				}
			}
		}
	}

	/**
	 * A zero threshold returns false whatever the queue size, so nothing is notified while the
	 * size trigger is off.
	 */
	boolean canNotify() {
		return (0 != sizeBasedCriteriaForTrigger && queue.size() >= sizeBasedCriteriaForTrigger);
	}
	
	/**
	 * Drains at most the size seen at the call into one Record tagged with source and enqueues it;
	 * if another thread holds the lock, or the queue is empty, nothing is enqueued.
	 */
	public void process(final int source) throws IOException, QueueingException {
		if (this.lock.tryLock()) {
			try {
				if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER, Thread.currentThread().getName() + " Obtained Lock succesfully. Draining Queue.");
				}
				if (queue.size() > 0) {
					final List<Object> drainedObjectList = new ArrayList<Object>();
					queue.drainTo(drainedObjectList, queue.size());					
					final Record record = new Record();
					record.setCdrRecords(drainedObjectList);
					record.setSource(source);
					if (subComponentLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER)) {
						subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.FINER, Thread.currentThread().getName() + " Drained queue. Total records drained: " + drainedObjectList.size());
					}
					try {
						fileWorker.enqueue(record);
					} catch (final QueueingException e) {
						// Puts the drained objects back so they are not lost; addAll appends them
						// at the tail, behind any added meanwhile, and the exception still reaches
						// the caller.
						queue.addAll(drainedObjectList);
						throw e;
					}
				}
			} finally {
				this.lock.unlock();
				if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER, Thread.currentThread().getName() + " Released lock succesfully. Queue processed.");
				}
			}
		} 
	}
	
	/**
	 * Runs on the timer thread each interval; the broad catch keeps exceptions from escaping run,
	 * since a Timer whose thread dies on an uncaught exception runs no further tasks.
	 */
	private class TimeSlicedTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (distributorModeRequired) {
					process(1);
				} else {
					process(0);
				}
			} catch (final IOException e) {
				subComponentLogger.getLogger(SubComponent.Workflow).log(Level.WARNING, "Error in output stream. " + e.getMessage(), e);
			} catch (final QueueingException e) {
				subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Error Enqueing data for disk writing. " + e.getMessage(), e);
			}
			catch (Exception e) {
				subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Unexpected error occured in Timer Thread. " + e.getMessage(), e);
				
			}
		}
	}
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so a new one is made; its first run is a
	 * full interval from now, e.g. with 5000 ms and a size flush at 3000 ms, the next timed flush
	 * comes at 8000 ms instead of 5000 ms.
	 */
	private void resetTimer() {
		timerTask.cancel();
		if (doBlockSizedProcessing) {
			this.timerTask = new TimeSlicedTimerTask();
			this.timer.schedule(timerTask, new Date(System.currentTimeMillis() + this.timeBasedCriteriaForTrigger), this.timeBasedCriteriaForTrigger);
			if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER, Thread.currentThread().getName() + " Time to memory scheduler reinitialized.");
			}
		}	
	}
		
	/**
	 * Called by the constructor; each trigger starts only if its criterion is positive, so with
	 * both at zero neither the timer task nor the thread exists.
	 */
	public void initializeWatcher() {
		if (this.timeBasedCriteriaForTrigger > 0) {
			this.timerTask = new TimeSlicedTimerTask();
			this.timer.schedule(timerTask, new Date(System.currentTimeMillis() + this.timeBasedCriteriaForTrigger), this.timeBasedCriteriaForTrigger);
			if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.FINER, "Time in memory scheduler thread started with time interval in miliseconds : " + this.timeBasedCriteriaForTrigger);
			}
		}
		if (this.sizeBasedCriteriaForTrigger > 0) {
			blockSizedThreadInstance = new Thread(blockSizedThread, "Distributor BE: Block Sized Thread");
			blockSizedThreadInstance.start();
			if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.FINER, "Block sized trigger thread initialized");
			}
		}
	}
	
	/**
	 * Body of the block-size thread: sleeps until the queue reaches the threshold or cleanUp
	 * clears the flag, drains, then resets the timer; errors are logged and the loop goes on.
	 */
	private Runnable blockSizedThread = new Runnable() {
		@Override
		public void run() {
			while (doBlockSizedProcessing && !Thread.interrupted()) {
				try {
					synchronized (waitObject) {
						// A block queued before this thread waits was notified in vain, so it is not waited for.
						while (doBlockSizedProcessing && queue.size() < sizeBasedCriteriaForTrigger) {
							waitObject.wait();
						}
					}					
					// Drains repeatedly while producers keep the queue at or above the threshold;
					// if the timer task holds the lock, process returns at once and the loop tries
					// again.
					while (queue.size() >= sizeBasedCriteriaForTrigger) {
						process(0);					
					}
					// timerTask is null when the timed trigger is off, so there is nothing to
					// reschedule.
					if (timerTask != null) {
						resetTimer();
					}					
				} catch (final InterruptedException e) {
					if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
						subComponentLogger.getLogger(SubComponent.Workflow).log(Level.FINER, Thread.currentThread().getName() + " Thread Interrupted.", e);
					}
				} catch (final IOException e) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.WARNING, "Error in output stream. " + e.getMessage(), e);
				} catch (final QueueingException e) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Error Enqueing data for disk writing. " + e.getMessage(), e);
				} catch (Exception e) {
					subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Thread name: " + Thread.currentThread().getName() + " Unexpected Exception occurred while processing. Cause was " + e.getMessage(), e);
				} 
			}
		}
	};
	
	/**
	 * Created with a name only, so its thread is not a daemon; cleanUp cancels it.
	 */
	private Timer timer = new Timer("Distributor BE: Time Sliced Timer");
	private TimerTask timerTask;

	/**
	 * Order matters: stop and join the block-size thread, cancel the timer, then drain the
	 * remainder, so no trigger runs after the final drain, which is always tagged with source 0.
	 */
	public void cleanUp() {
		if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.FINER, "Time in memory scheduler cancelled");
		}
		if(blockSizedThreadInstance != null) {
			if(blockSizedThreadInstance.isAlive()) {
				// Setting the flag and notifying under the monitor the thread waits on lets it
				// wake and see the flag instead of waiting again.
				synchronized(waitObject) {
					doBlockSizedProcessing = false;
					waitObject.notify();
				}
			}
			try {
				blockSizedThreadInstance.join();
			} catch (InterruptedException e) {
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).severe("Clean up: thread interrupted while waiting for BlockSized worker to die");
			}			
		}
		this.timer.cancel();
		try {
			if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.FINER, "Clean up: Block sized thread stopped");
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.FINER, "Clean up: Processing remaining data from queue before activity shutdown");
			}
			
			// Timer.cancel does not stop a task already running, so this blocking lock waits for
			// such a drain to end; the lock is reentrant, so the tryLock inside process then
			// succeeds.
			this.lock.lock();
			try {
				process(0);
			} finally {
				this.lock.unlock();
			}
		} catch (IOException e) {
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.WARNING, "Clean up: Error in output stream. " + e.getMessage(), e);
		} catch (QueueingException e) {
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(Level.SEVERE, "Clean Up: Error Enqueing data for disk writing. " + e.getMessage(), e);
		}
	}
	
}
