/*
 * Closes client sockets that have been idle for at least timeout milliseconds. The server
 * registers each accepted socket and refreshes its timestamp through notify() when data arrives.
 * It also wraps each flush in holdSocket and releaseSocket so that expire() skips a socket while
 * it is being written. run() sleeps until nextKeysExpiration, then expire() closes stale sockets
 * and works out the earliest next deadline.
 */
package cmg.stdapp.generic;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class GenericServerWatchDog implements Runnable {

    private Logger myLogger;

    boolean shallRun;
    final Object mutex = new Object();
    /**
     * Absolute time in epoch milliseconds; starting at 1000 makes run()'s first sleep 0, so the
     * first check happens at once.
     */
    protected long nextKeysExpiration = 1000;
    protected long timeout;
    private Map<Socket, GenericWatchDogItem> watchDogItems;

    public GenericServerWatchDog(long timeout, Logger myLogger) {
        this.timeout = timeout;
        this.myLogger = myLogger;
        // Registered from other threads while expire iterates without the mutex.
        this.watchDogItems = new ConcurrentHashMap<Socket, GenericWatchDogItem>();
    }

    private void expire() throws IOException {
        // A timeout of zero or less turns expiry off.
        if (this.timeout <= 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime < this.nextKeysExpiration) {
            return;
        }
        // The deadline is set one full timeout ahead and pulled earlier by any socket that is due
        // sooner. With timeout 5000 and now 100000, a socket stamped 94000 has been idle 6000 ms
        // and is closed, while one stamped 97000 is due at 102000, so the next check moves from
        // 105000 to 102000.
        this.nextKeysExpiration = currentTime + this.timeout;
        List<Socket> socketsClosed = new ArrayList<Socket>();
        Set<Socket> sockets = this.watchDogItems.keySet();
        for (Socket socket : sockets) {
            GenericWatchDogItem genericWatchDogItem = this.watchDogItems.get(socket);
            // Held sockets are in the middle of a write; releaseSocket restamps them, so they get
            // a fresh timeout afterwards.
            if (genericWatchDogItem.isHold()) {
                continue;
            }
            Long expire = genericWatchDogItem.getTimestamp();
            if (currentTime - expire >= this.timeout) {
                socket.close();
                socketsClosed.add(socket);
            } else if (expire + this.timeout < this.nextKeysExpiration) {
                this.nextKeysExpiration = expire + this.timeout;
            }
        }
        // Closed sockets are removed only after the loop, so the key set is not changed while it
        // is being iterated.
        synchronized (this.mutex) {
            for (Socket socket : socketsClosed) {
                this.watchDogItems.remove(socket);
            }
        }
        socketsClosed.clear();
    }

    public void addWatchDogItem(GenericWatchDogItem genericWatchDogItem) {
        synchronized (this.mutex) {
            this.watchDogItems.put(genericWatchDogItem.getSocket(),
                    genericWatchDogItem);
        }
    }

    public void holdSocket(Socket socket) {
        synchronized (this.mutex) {
            GenericWatchDogItem genericWatchDogItem = this.watchDogItems.get(socket);
            genericWatchDogItem.setHold(true);
        }
    }

    public void releaseSocket(Socket socket) {
        synchronized (this.mutex) {
            GenericWatchDogItem genericWatchDogItem = this.watchDogItems.get(socket);
            if (genericWatchDogItem.isHold()) {
                genericWatchDogItem.setHold(false);
                // Restamping on release means time spent flushing does not count as idle time.
                genericWatchDogItem.setTimestamp(System.currentTimeMillis());
            }
        }
    }

    /**
     * Called by the server after each read so incoming data restarts the idle clock; sockets that
     * are not registered are ignored.
     */
    public void notify(Socket socket) {
        synchronized (this.mutex) {
            GenericWatchDogItem genericWatchDogItem = this.watchDogItems.get(socket);
            if (null != genericWatchDogItem) {
                genericWatchDogItem.setTimestamp(System.currentTimeMillis());
            }
        }
    }

    public void stop() throws Exception {
        synchronized (this.mutex) {
            // run() notices this only after its current sleep ends, which can take up to one
            // timeout.
            this.shallRun = false;
        }
    }

    @Override
    public void run() {
        this.shallRun = true;
        do {
            try {
                long currentTime = System.currentTimeMillis();
                long sleep = this.nextKeysExpiration - currentTime;
                if (sleep < 0) {
                    sleep = 0;
                }
                Thread.sleep(sleep);
                this.expire();
            } catch (InterruptedException exception) {
                this.myLogger.warning("WatchDog interrupted: " + exception.getMessage());
            } catch (IOException exception) {
                this.myLogger.warning("Error closing socket: " + exception.getMessage());
            }
        } while (this.shallRun);
    }

}
