/*
 * Holds pending timestamps in a TreeMap ordered by expire time and then sequence number, so
 * firstKey() is always the next one due. The thread's run loop takes the earliest entry, removes
 * it once its time has passed and calls its ExpireAction outside the lock. A start method must be
 * called to begin the loop, and stopRunning() ends it. add, remove, clear and the MBean getters
 * all use the same lock.
 */
package cmg.util.timeouthandler;

import cmg.component.jmx.Agent;

import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * <br>
 * The TimeWatcher - controls timestamps and invokes their
 * {@link ExpireAction}s.<br>
 * A start method must be called after creation and a stop method calling
 * stopRunning is recommended to call at the end of the run to avoid dangling
 * threads.
 * 
 */
public class TimeWatcher extends Thread implements TimeWatcherMBean {
	private static final AtomicInteger instances = new AtomicInteger(0);
	/**
	 * Static, so every TimeWatcher instance shares this one lock.
	 */
	protected static final Lock lock = new ReentrantLock();
	protected TreeMap<TimeStamp, Object> tree;
	private final static String COMPONENT_NAME = "TimeWatcher";
	private volatile boolean shallStop = false;
	protected Logger myLogger;

	public TimeWatcher(Logger logger) {
		// Each instance gets a numbered thread name, such as TimeWatcher_1 for the first; the same
		// name keys its JMX registration.
		super(COMPONENT_NAME + "_" + instances.incrementAndGet());

		this.myLogger = logger;

		tree = new TreeMap<TimeStamp, Object>();

		Agent.registerComponentMonitoring("Runtime:type=Session Management,name=" + this.getName(), this);

	}

	public void add(TimeStamp timeStamp, Object obj) {
		lock.lock();
		try {
			// A stamp that compares equal to an existing key replaces that key's value.
			tree.put(timeStamp, obj);
		} catch (Throwable g) {
			myLogger.severe("Unexpected error when adding timestamp: " + g.getMessage());
		} finally {
			lock.unlock();
		}
	}

	public void remove(TimeStamp timeStamp) {
		if (timeStamp == null) {
			// A null timestamp is only logged; nothing is removed.
			myLogger.info("Failed to remove the timestamp as it is not initialized. Timestamp is null");
		} else {
			lock.lock();
			try {
				tree.remove(timeStamp);
			} 
			catch (Throwable e) {
				myLogger.info("Unable to remove the timestamp due to the error-"+ e.getMessage());
			}finally {
				lock.unlock();
			}
		}
	}

	public void stopRunning() {
		this.shallStop = true;
		Agent.unregisterComponentMonitoring("Runtime:type=Session Management,name=" + this.getName());
	}

	@Override
	public void clear() {
		lock.lock();
		try {
			tree.clear();
		} catch (Throwable g) {
			myLogger.severe("Unexpected error when clearing timestamps: " + g.getMessage());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void run() {
		while (!shallStop) {
			try {
				lock.lock();
				// Throws NoSuchElementException on an empty tree, which is handled below as
				// "nothing due".
				TimeStamp timeStamp = tree.firstKey();
				long delta = timeStamp.getExpireTime() - System.currentTimeMillis();

				// An overdue stamp loops again with no sleep, so every expired entry is drained at
				// once; otherwise the next check comes about 300 ms later.
				if (delta <= 0) {
					Object obj = tree.remove(timeStamp);
					// Released before onExpire, so other threads can add or remove stamps while
					// the action runs.
					lock.unlock();
					// An entry added with a null object, or a stamp with no action, is dropped
					// without a callback.
					if (obj != null && timeStamp.getAction() != null) {
						timeStamp.getAction().onExpire(timeStamp,obj);
					}
				}
				else {
					lock.unlock();
					shortSleep();
				}
			} catch (NoSuchElementException e) {
				lock.unlock();
				shortSleep();
			} catch (Throwable g) {
				myLogger.severe("Unexpected error when checking for expired sessions: " + g.getMessage());
				// the lock is already released if the expire action failed
				if (((ReentrantLock) lock).isHeldByCurrentThread()) {
					lock.unlock();
				}
				shortSleep();
			}
		}
		// Stamps still pending at stop are discarded and their actions never run.
		clear();
	}

	private void shortSleep (){
		try {
			sleep(300);
		} catch (Throwable t) {
			//  do nothing	
		}
	}

	@Override
	public int getSize() {
		int size = 0;
		lock.lock();
		try {
			size =tree.size();
		}
		catch (Throwable g) {
			myLogger.severe("Unexpected error when getting tree size: " + g.getMessage());
		} finally {
			lock.unlock();
		}
		return size;
	}

	@Override
	public long getFirstElementTime() {
		lock.lock();
		try {
			TimeStamp timeStamp = tree.firstKey();
			// Milliseconds until the earliest expiry, negative if overdue: a stamp expiring at
			// 10500 with the clock at 10000 gives 500. An empty tree gives 0.
			return timeStamp.getExpireTime() - System.currentTimeMillis();
		} catch (NoSuchElementException e) {
			return 0;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public long getLastElementTime() {
		lock.lock();
		try {
			TimeStamp timeStamp = tree.lastKey();
			return timeStamp.getExpireTime() - System.currentTimeMillis();
		} catch (NoSuchElementException e) {
			return 0;
		} finally {
			lock.unlock();
		}
	}
}
