package cmg.stdapp.rpc;

import cmg.runtime.engine.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pool of thread handlers serving RPC request
 */
public class RPCRequestHandlerPool {

	// Id given to the next created worker thread
	private int threadid = 0;

	// How many additional worker threads will be allowed to exist during
	// over-traffic
	private int maxAdditionalThreadsOnBurst = 50;

	// when number of threads goes down from maxThreads +
	// maxAdditionalThreadsOnBurst down to below maxThreads + this then we may
	// reset burst alarm
	private static final int resetAlarmThreads = 25;

	// number of milliseconds after which RPC worker threads should be forced to
	// finish up if they still are active
	private static final long maxTimeToFinishUpBeforeForcing = 10000;

	/**
	 * All workers run in this group. Its activeCount, counting busy and idle workers alike, is
	 * checked in performOperation against the burst limit.
	 */
	private ThreadGroup RPCRequestHandlerThreadGroup = new ThreadGroup(
			"RPCRequestHandlerThreadGroup");

	// will cancel the whole pool
	private volatile boolean shouldrun = false;

	/**
	 * Guards shouldrun; callers of performOperation wait on it while the pool is stopped.
	 */
	private Object synchShouldRun = new Object();

	// Idle worker threads
	private volatile List<RPCRequestHandlerThread> threads = new ArrayList<RPCRequestHandlerThread>();

	// Set once the burst limit warning has been logged, until the alarm is reset
	private boolean hasWarned = false;

	// Configured pool size
	private int workers = 0;
	private ChargingSystemRPC parent;

	// For logging purposes
	private Logger myLogger;

	/**
	 * Constructor
	 */
	public RPCRequestHandlerPool(ChargingSystemRPC parent_in) {
		myLogger = parent_in.getLogger();
		parent = parent_in;
	}

	/**
	 * Method called in order to set that pool should exit
	 */
	public void shouldExit() {
		// notifyAll on both monitors wakes callers waiting for the run flag as well as those
		// waiting for a free worker.
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Setting the shouldExit flag to true...");
		}
		synchronized (synchShouldRun) {
			shouldrun = false;
			synchShouldRun.notifyAll();
		}
		synchronized (threads) {
			threads.notifyAll();
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("shouldExit flag successfully set to true...");
		}
	}

	/**
	 * @param num
	 *            Set number or max number threads additionaly allowed to be
	 *            created at peak traffic
	 */
	public void setNumberOfExtraThreads(int num) {
		// Read only in performOperation. With 10 workers and 50 extra, up to 60 live threads are
		// allowed before callers wait.
		maxAdditionalThreadsOnBurst = num;
	}

	/**
	 * Creates pool.
	 * 
	 * @param poolSize
	 *            - pool size
	 * 
	 * @throws Exception
	 *             if the pool is running
	 */
	public void setPoolSize(int poolSize) throws Exception {
		synchronized (synchShouldRun) {
			if (shouldrun) {
				throw new Exception("Can not set poolsize while running!");
			}
		}

		workers = poolSize;

		// create the threads now
		synchronized (threads) {

			// threads might still be holding thread objects from a previous
			// run.. if this is the case, we clear the vector
			try {
				threads.clear();
			} catch (Exception exep) {
				myLogger.warning("Could not clear response thread Vector. Reason: "
						+ exep);
			}

			// After the first failed connection, that worker and all later ones are created with
			// tryToConnect false and start without a connection, so pool setup does not fail on
			// it.
			boolean oneHasFailed = false;
			for (int i = 0; i < workers; i++) {
				RPCRequestHandlerThread worker;
				try {
					worker = new RPCRequestHandlerThread(this, parent,
							threadid, !oneHasFailed);
				} catch (Exception failedToConnect) {
					// Shall not try to connect again!
					oneHasFailed = true;
					worker = new RPCRequestHandlerThread(this, parent,
							threadid, !oneHasFailed);
				}
				// And starts it
				Thread threadPointer = new Thread(
						RPCRequestHandlerThreadGroup, worker, "RPC backend thread ("
								+ i + ")");
				threadPointer.setPriority(Thread.MAX_PRIORITY);
				// It starts to work
				threadPointer.start();

				// Add it to the worker thread vector
				threads.add(worker);

				// Ids keep counting across calls, while thread names use the loop index.
				threadid++;
			}
		}

	}

	/**
	 * Method called in order to set run flag
	 */
	public void shouldRun(boolean value) {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(parent.getSystem().getName()
					+ " activity run flag set to false...");
		}
		synchronized (synchShouldRun) {
			shouldrun = value;
			// notify wakes only one waiter, whereas shouldExit uses notifyAll.
			synchShouldRun.notify();
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(parent.getSystem().getName()
					+ " activity exiting shouldRun method");
		}
	}

	/**
	 * Method called in order to finish all running threads
	 */
	public void finishUp() {
		// Try to finish up within acceptable time;
		long startTimeFinishUp = System.currentTimeMillis();
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("RPC Finishing up threads. Starting at "
					+ startTimeFinishUp);
		}
		// Only idle workers are in the list, so busy ones are not stopped here. Each pass stops at
		// most one, and once ten seconds have passed all remaining idle workers are stopped and the
		// list is cleared.
		for (int x = 0; x < workers; x++) {
			if (System.currentTimeMillis() - startTimeFinishUp > maxTimeToFinishUpBeforeForcing) {
				myLogger.warning((workers - x)
						+ " RPC threads was not finished within "
						+ (maxTimeToFinishUpBeforeForcing / 1000)
						+ " seconds. Forcing threads to finish.");
				synchronized (threads) {
					while (!threads.isEmpty()) {
						threads.remove(0).stopRunning();
					}
					threads.clear();
				}
			} else {
				synchronized (threads) {
					// stop the next idle worker, if any
					if (!threads.isEmpty()) {
						RPCRequestHandlerThread worker = threads.get(0);
						threads.remove(0);
						worker.stopRunning();
					}
				}
			}
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("RPC worker threads finished. ");
		}
	}

	/**
	 * Does the actual work..
	 * 
	 * @return A worker-thread if one exist for available work
	 */
	public synchronized RPCRequestHandlerThread performOperation(
			Transaction aTransaction) {
		// The pool's monitor is held for the whole call, including the waits below, so concurrent
		// callers queue behind one another.
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("performOperation  method called to do actual processing of request.");
		}
		boolean oldResponse = false;
		boolean doProcessing = true;
		RPCRequestHandlerThread worker = null;
		int activeThreads = 0;
		// Process it
		synchronized (synchShouldRun) {
			if (shouldrun) {
				// still running
				doProcessing = true;
			} else {
				doProcessing = false;
			}
		}

		if (doProcessing) {
			activeThreads = RPCRequestHandlerThreadGroup.activeCount();
			// Remove alarm if not used..
			if (hasWarned
					&& activeThreads < (workers + maxAdditionalThreadsOnBurst
							- resetAlarmThreads)) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("RPC threads alarm reset... Now "
							+ activeThreads + " threads active.");
				}
				hasWarned = false;
			}

			if (oldResponse || (aTransaction.getEvent()) != null) {
				// only transactions carrying an event are processed

				oldResponse = false; // (re)set old response

				// Check if we have a free worker thread
				if (threads.isEmpty()) {
					// A new worker connects on creation. It is not put in the idle list but
					// returned directly, and it is kept afterwards only if release finds room.
					if (activeThreads < (workers + maxAdditionalThreadsOnBurst)) {
						// Ids wrap, so after 20001 the next extra worker gets 1 again and ids can
						// repeat.
						if (threadid > 20000) {
							threadid = 0;
						}
						threadid++;

						try {
							// create a new thread.
							worker = new RPCRequestHandlerThread(this, parent,
									threadid, true);
							Thread newThreadPointer = new Thread(
									RPCRequestHandlerThreadGroup, worker,
									"RPC SCF/Request thread (" + threadid + ")");
							newThreadPointer.setPriority(Thread.MAX_PRIORITY);
							newThreadPointer.start();
						} catch (Exception failedToConnect) {
							myLogger.warning("Failed to create connection to RPC server for extra thread: "
									+ threadid
									+ ". Exception: "
									+ failedToConnect);
							oldResponse = true;
						}
					} else {
						// Limit reached, wait for a thread to be released
						oldResponse = true;
						if (!hasWarned) {
							myLogger.warning("RPC request SCF has too few request threads configured  ("
									+ workers
									+ "). Currently, "
									+ (workers + maxAdditionalThreadsOnBurst)
									+ " is used.");
							hasWarned = true;
						}
						synchronized (threads) {
							try {
								if (myLogger.isLoggable(Level.FINER)) {
									myLogger.finer("Waiting for a thread to finish.");
								}
								// Waits at most five seconds for a release, and the call then
								// returns null either way.
								threads.wait(5000);
							} catch (InterruptedException o) {
								// do nothing
							}
						}
					}
				} else {
					// Get a free thread from pool
					synchronized (threads) {
						if (!threads.isEmpty()) {
							worker = threads.get(0);

							threads.remove(0);
						}
					}
				}
			}
		} else {
			try {
				synchronized (synchShouldRun) {
					// Unless the pool was started meanwhile, blocks until shouldRun or shouldExit
					// notifies, then returns null.
					if (!shouldrun) {
						synchShouldRun.wait();
					}
				}
			} catch (Exception h) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Thread ResponsePoolHandler interrupted: "
							+ h);
				}
			}
		}

		return worker;
	}

	/**
	 * 
	 * @param worker
	 *            worker to release
	 * @return true if released, false otherwise.
	 */
	public boolean release(RPCRequestHandlerThread worker) {
		boolean result = false;
		// return the worker to the pool if there is room
		synchronized (threads) {
			// Only up to the configured pool size are kept; extra burst workers get false and
			// terminate.
			if (threads.size() < workers) {
				threads.add(worker);
				result = true;
			}

			// Wakes one caller waiting in performOperation for a free worker.
			threads.notify();
		}
		return result;
	}
}
