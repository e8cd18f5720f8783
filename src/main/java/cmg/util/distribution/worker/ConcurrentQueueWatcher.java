package cmg.util.distribution.worker;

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

/**
 * The ConcurrentQueueWatcher triggers processing of the queued data based on block size and time criteria.
 *******************************************************************************/

public class ConcurrentQueueWatcher 
{
	private ReentrantLock lock = new ReentrantLock();

	private Object waitObject = new Object();

	private ReentrantLock processingThreadLock = new ReentrantLock();

	private boolean doBlockSizedProcessing = true;		

	private ConcurrentQueueDataHandler queueDataHandler;

	private long timeBasedCriteriaForTrigger;

	private int sizeBasedCriteriaForTrigger;

	private Thread blockSizedThreadInstance;

	private Logger initializationAndCleanupLogger;

	private Logger workflowLogger;

	private LinkedBlockingQueue<Object> queue;		

	private final boolean distributorModeRequired;

	/**
	 * @param sizeBasedCriteriaForTrigger
	 * @param timeBasedCriteriaForTrigger
	 * @param queue
	 * @param initializationAndCleanupLogger
	 * @param workflowLogger
	 * @param queueDataHandler
	 * @param distributorModeRequired
	 */
	public ConcurrentQueueWatcher(int sizeBasedCriteriaForTrigger,
			long timeBasedCriteriaForTrigger,
			LinkedBlockingQueue<Object> queue,
			Logger initializationAndCleanupLogger,
			Logger workflowLogger,
			ConcurrentQueueDataHandler queueDataHandler, 
			boolean distributorModeRequired) 
	{ 
		this.initializationAndCleanupLogger = initializationAndCleanupLogger;
		this.queueDataHandler = queueDataHandler;
		this.sizeBasedCriteriaForTrigger = sizeBasedCriteriaForTrigger;
		this.timeBasedCriteriaForTrigger = timeBasedCriteriaForTrigger;		
		this.queue = queue;
		this.distributorModeRequired = distributorModeRequired;
		this.workflowLogger = workflowLogger;
		// Field initializers, including timer and blockSizedThread, run before this constructor
		// body, so both are set when initializeWatcher uses them.
		initializeWatcher();
	}

	
	/**
	 * This method is called by the invoking thread after enqueuing, if queue's size causes criteria for block processing to trigger, triggers the
	 * worker thread to use TWO way handshake for block processing.
	 */
	public void notifyAdd() 
	{
		if (workflowLogger.isLoggable(Level.FINER)) {
			workflowLogger.log(Level.FINER, "Added to queue, size attained :" + queue.size());
		}
		// tryLock never blocks the producer. If another producer is already signalling, this
		// notify is skipped.
		if (canNotify() && processingThreadLock.tryLock()) {
			try {
				if (workflowLogger.isLoggable(Level.FINER)) {
					workflowLogger.log(Level.FINER,
							"Lock obtained by activity thread to notify Block size based trigger");
				}
				// notify must be called while holding waitObject's monitor. A notify sent while
				// the worker is not waiting is not remembered.
				synchronized (waitObject) {
					waitObject.notify();
				}
			} finally {
				processingThreadLock.unlock();
				if (workflowLogger.isLoggable(Level.FINER)) {
					workflowLogger.log(Level.FINER,
							"Lock released by activity thread");
				}
			}
		}
	}

	/**
	 * This method returns true if the contextual criterion specified by the <code>Block size</code> parameter's value is met. It indicates if the
	 * Notify thread should be called from the activity thread
	 */
	boolean canNotify() {
		// A block size of 0 disables the size-based trigger.
		return (sizeBasedCriteriaForTrigger != 0) && (queue.size() >= sizeBasedCriteriaForTrigger);
	}
	
	/*
	 * The process method drains the queue (up to the block size, if one is set) and passes the drained records to the data handler.
	 */
	public void process(int source) throws IOException, QueueingException {		
		// If another thread is already processing, this call returns at once without draining
		// anything.
		if (lock.tryLock()) 
		{
			try 
			{
				if (workflowLogger.isLoggable(Level.FINER)) {
					workflowLogger.log(Level.FINER,
							Thread.currentThread().getName()
							+ "Obtained Lock succesfully. Draining Queue.");
				}

				if (queue.size() > 0) 
				{
					// Draining Records from queue
					List<Object> drainedObjectList = new ArrayList<Object>();
					if (sizeBasedCriteriaForTrigger != 0) 
					{
						queue.drainTo(drainedObjectList, sizeBasedCriteriaForTrigger);
						
						if(drainedObjectList.size()>sizeBasedCriteriaForTrigger)
						{
						    List<Object> actualDataToBeDrained = new ArrayList<Object>(sizeBasedCriteriaForTrigger);
						    actualDataToBeDrained = drainedObjectList.subList(0, sizeBasedCriteriaForTrigger);
						    
						    List<Object> remainingRecords     = new ArrayList<Object>();
						    remainingRecords  = drainedObjectList.subList(sizeBasedCriteriaForTrigger, drainedObjectList.size());
							
						    queue.add(remainingRecords);
						    drainedObjectList = actualDataToBeDrained;
						}
					} 
					else {
						// Only the size seen now is drained. Records added later wait for the next
						// run.
						queue.drainTo(drainedObjectList, queue.size());
					}

					if (workflowLogger.isLoggable(Level.FINER)) {
						workflowLogger.log(Level.FINER,
								Thread.currentThread().getName()
								+ "Drained queue. Total records drained: "
								+ drainedObjectList.size());
					}
					
					// source is 1 only for timer runs in distributor mode, otherwise 0.
					try {
						queueDataHandler.processData(drainedObjectList,source);
					} catch (QueueingException e) {
						queue.addAll(drainedObjectList);
						throw e;
					}
				}
			} 
			finally 
			{
				lock.unlock();
				if (workflowLogger.isLoggable(Level.FINER)) {
					workflowLogger.log(Level.FINER,
							Thread.currentThread().getName()
							+ "Released lock succesfully. Queue processed.");
				}
			}
		}

	}
	

	/*
	 * The resetTimer method cancels the current timer task and, while block-sized processing is active, schedules a new one so the
	 * time-based trigger restarts after a block-sized processing run.
	 */
	private void resetTimer() 
	{		
		// Cancelling and rescheduling puts the next timed run a full interval after a block-sized
		// run.
		timerTask.cancel();
		// Once cleanUp has cleared the flag, nothing is rescheduled, so no schedule call hits the
		// timer after it is cancelled.
		if (doBlockSizedProcessing) 
		{
			timerTask = new TimeSlicedTimerTask();
			timer.schedule(timerTask, new Date(System.currentTimeMillis()
					+ timeBasedCriteriaForTrigger), timeBasedCriteriaForTrigger);
			if (workflowLogger.isLoggable(Level.FINER)) {
				workflowLogger.log(Level.FINER,
						Thread.currentThread().getName()
						+ "Time to memory scheduler reinitialized.");
			}
		}
	}

	

	/*
	 * The initialize method initializes the concurrent watcher for initializing the various timers and thread before processing is carried out.
	 */
	public void initializeWatcher() 
	{		
		// Timer.schedule rejects a period of 0 or less, so the time trigger runs only for a
		// positive interval.
		if (timeBasedCriteriaForTrigger > 0) 
		{
			timerTask = new TimeSlicedTimerTask();
			timer.schedule(timerTask, new Date(System.currentTimeMillis() + timeBasedCriteriaForTrigger),
							timeBasedCriteriaForTrigger);
			if(initializationAndCleanupLogger.isLoggable(Level.FINER))
			{
			initializationAndCleanupLogger.log(Level.FINER, "Time in memory scheduler thread started with time interval in miliseconds : "
					+ timeBasedCriteriaForTrigger);
			}
		}
		// The worker thread exists only for a positive block size. With both criteria at 0,
		// draining happens only through explicit process calls and cleanUp.
		if (sizeBasedCriteriaForTrigger > 0)
		{
			blockSizedThreadInstance = new Thread(blockSizedThread,"Distributor BE: Block Sized Thread");
			blockSizedThreadInstance.start();
			if(initializationAndCleanupLogger.isLoggable(Level.FINER))
			{
			initializationAndCleanupLogger.log(Level.FINER, "Block sized trigger thread initialized");
			}
		}
	}

	/**
	 * The cleanUp method does the necessary cleanup by a) Stopping the timerTask thread, b) Stopping the
	 * block-sized && notify-based processing triggering thread, c) Processing the remaining records 
	 * in the queue before shutdown.
	 */
	public void cleanUp() 
	{		
		if(initializationAndCleanupLogger.isLoggable(Level.FINER))
		{
		initializationAndCleanupLogger.log(Level.FINER, "Time in memory scheduler cancelled");
		}	
		if (blockSizedThreadInstance != null) 
		{
			if (blockSizedThreadInstance.isAlive()) 
			{
				// The flag is cleared under waitObject's monitor so the woken worker sees it and
				// leaves its loop.
				synchronized (waitObject) 
				{
					doBlockSizedProcessing = false;
					waitObject.notify();
				}
			}
			try {
				// The timer is cancelled only after the worker has ended, because the worker's
				// resetTimer schedules on this timer.
				blockSizedThreadInstance.join();
			} catch (InterruptedException e) {
				initializationAndCleanupLogger.severe("Clean up: thread interrupted while waiting for BlockSized worker to die");
			}
		}
		timer.cancel();
		
		try {
			if(initializationAndCleanupLogger.isLoggable(Level.FINER))
			{
			initializationAndCleanupLogger.log(Level.FINER, "Clean up: Block sized thread stopped");
			initializationAndCleanupLogger.log(Level.FINER,
					"Clean up: Processing remaining data from queue before activity shutdown");
			}
			// The final drain runs after both triggers are stopped.
			lock.lock();
			try {
				process(0);
			} finally {
				lock.unlock();
			}
		} catch (IOException e) {
			initializationAndCleanupLogger.log(Level.WARNING, "Clean up: Error in output stream. " + e.getMessage(), e);
		} catch (QueueingException e) {
			initializationAndCleanupLogger.log(Level.SEVERE, "Clean Up: Error Enqueing data for disk writing. "
					+ e.getMessage(), e);
		}
	}

	/*
	 * The following runnable implements the block-sized thread by implementing a two-stage handshake protocol with the producer.
	 * It runs until cleanUp stops block-sized processing.
	 */
	private Runnable blockSizedThread = new Runnable() 
	{
		
		@Override
		public void run()
		{
			while (doBlockSizedProcessing && !Thread.interrupted()) 
			{
				try 
				{
					synchronized (waitObject) 
					{
						// The wakeup is not tied to a condition. The size check below re-tests the
						// queue, so a spurious wakeup costs only an empty pass.
						if (doBlockSizedProcessing) {
							waitObject.wait();
						}
					}
					// Full blocks are processed repeatedly. If the timer holds the processing
					// lock, process returns at once and this loop retries. A remainder below the
					// block size is left for the timer or cleanUp.
					while (queue.size() >= sizeBasedCriteriaForTrigger)
					{						
						process(0);
					}
					// timerTask is non-null only when a positive time interval was configured.
					if (timerTask != null) {
						resetTimer();
					}
				}
				catch (InterruptedException e) {
					// wait clears the interrupt flag when it throws, so the loop keeps running
					// until doBlockSizedProcessing is cleared.
					if (workflowLogger.isLoggable(Level.FINER)) {
						workflowLogger.log(Level.FINER,
								Thread.currentThread().getName()
								+ " Thread Interrupted.", e);
					}
				} 
				catch (IOException e) 
				{
					workflowLogger.log(Level.WARNING, "Error in output stream. " + e.getMessage(), e);
				} 
				catch (QueueingException e) 
				{
					workflowLogger.log(Level.SEVERE,
							"Error Enqueing data for disk writing. " + e.getMessage(), e);
				}
				catch (Exception e) 
				{
					// Catching everything keeps the worker loop alive after an unexpected failure.
					workflowLogger.log(Level.SEVERE, "Thread name: " + Thread.currentThread().getName()
							+ "Unexpected Exception occurred while processing. Cause was " + e.getMessage(),e);
				}
			}
		}
	};
	

	// -- Timer Thread
	private Timer timer = new Timer("Charging CDR-BE: Time Sliced Timer");
	private TimerTask timerTask;

	private class TimeSlicedTimerTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			try {
				// In distributor mode, timed runs pass source 1 to the data handler.
				if (distributorModeRequired) 
				{

					process(1);
				} 
				else
				{
					process(0);		
				}
			} 
			catch (IOException e) {
				workflowLogger.log(Level.WARNING, "Error in output stream. "
						+ e.getMessage(), e);
			} 
			catch (QueueingException e) {
				workflowLogger.log(Level.SEVERE,
						"Error Enqueing data for disk writing. "
						+ e.getMessage(), e);
			}
			catch (Exception e) {
				// An exception escaping a TimerTask kills the Timer's thread and stops all later
				// runs, so everything is caught here.
				workflowLogger.log(Level.SEVERE,
						"Unexpected error occured in Timer Thread. "
						+ e.getMessage(), e);
			}
		}
	}

}
