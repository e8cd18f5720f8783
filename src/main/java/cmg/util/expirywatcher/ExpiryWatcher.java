package cmg.util.expirywatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * This class allows Expireables to be added to listen for an event at a
 * specific point in time from the current runtime. This Class can be used to
 * process timeouts for classes that implement the Expirable interface.
 *
 */
public class ExpiryWatcher<E extends Expirable> extends Thread {

    /**
     * The watched Expirables, ordered by expiry time
     */
    private final NavigableSet<E> myEntries = new TreeSet<E>();
    private volatile boolean isRunning = true;
    private boolean pendingChange = false;
    private final Object mutex = new Object();
    private final List<ExpiryListener> myListeners = new ArrayList<ExpiryListener>();

    /**
     * Constructor for the ExpiryWatcher thread
     */
    public ExpiryWatcher() {
        super("ExpiryWatcher");
    }

    public void terminate() {
        this.isRunning = false;
        synchronized (this.mutex) {
            mutex.notifyAll();
        }
    }

    /**
     * This method adds a listener to the list of callback recipients.
     *
     * @param listener Class to be registered as a listener.The listener must
     * implement the ExpiryListener.
     */
    public void addListener(ExpiryListener listener) {
        synchronized (this.myListeners) {
            this.myListeners.add(listener);
        }
    }

    /**
     * This method removes a listener from the list of callback recipients.
     *
     * @param listener Class to be registered as a listener.The listener must
     * implement the ExpiryListener.
     */
    public void removeListener(ExpiryListener listener) {
        synchronized (this.myListeners) {
            this.myListeners.remove(listener);
        }
    }

    /**
     * This method adds an Expireable element to the collection for watching.
     * The watcher is woken up to check when the element expires.
     *
     * @param expirable The Expireable element to be watched. The element must
     * implement the Expireable interface.
     */
    public boolean add(E expirable) {
        boolean b;
        synchronized (this.mutex) {
            b = myEntries.add(expirable);
            this.pendingChange = true;
            this.mutex.notifyAll();
        }
        return b;
    }

    /**
     * This method removes an Expireable element from the collection for
     * watching. The element could have been marked as expired and no longer
     * wishes to be listened to. If the Expireable is not in the Collection the
     * method will return.
     *
     * @param expirable The Expireable element to be removed.
     */
    public boolean remove(E expirable) {
        synchronized (this.mutex) {
            return myEntries.remove(expirable);
        }
    }

    public int getSize() {
        return this.myEntries.size();
    }

    private E getNext() {
        synchronized (this.mutex) {
            return myEntries.size() > 0 ? myEntries.first() : null;
        }
    }

    @Override
    public void run() {

        // Start handling myEntries
        while (isRunning) {
            long delay = checkCollection();
            synchronized (this.mutex) {
                try {
                    if (this.pendingChange || !isRunning) {
                        this.pendingChange = false;
                    } else if (delay > 0) {
                        this.mutex.wait(delay);
                    } else {
                        this.mutex.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        myEntries.clear();
    }

    /**
     * This method checks the Collection of Expirables and notifies the listener
     * if the object has timed out.
     *
     * @return A positive number of ms to wait before calling again, 0 to wait
     * until notified
     */
    private long checkCollection() {
        final long now = System.currentTimeMillis();

        E nextEntry = this.getNext();
        while (nextEntry != null && nextEntry.getExpiryTime().getTimeStamp() <= now) {
            this.remove(nextEntry);
            nextEntry.expire();
            //
            // Call the listeners with this expired element
            //
            synchronized (this.myListeners) {
                for (ExpiryListener listener : this.myListeners) {
                    try {
                        listener.expires(nextEntry);
                    } catch (Throwable t) {
                        // Ignore
                    }
                }
            }
            // Retrieve the next element
            nextEntry = this.getNext();
        }
        return nextEntry != null ? nextEntry.getExpiryTime().getTimeStamp() - now : 0;
    }

}
