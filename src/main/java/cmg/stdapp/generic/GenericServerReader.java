/*
 * Moves application processing off the selector thread. The server's read() calls processData,
 * which copies the bytes into an event on a bounded queue. run(), on its own thread, takes each
 * event and passes it to the parent Generic's processData. stop() clears the loop flag and waits
 * on mutex until run() reports that it has finished.
 */
package cmg.stdapp.generic;

import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GenericServerReader implements Runnable {

    private Generic parentActivity;
    private BlockingQueue<GenericServerDataEvent> queue;
    private boolean shallRun = false;
    private boolean running = false;

    final Object mutex = new Object();

    public GenericServerReader(Generic parentActivity) {
        this.parentActivity = parentActivity;
        // Created here, so data that arrives before run() has begun is kept for it.
        this.queue = new LinkedBlockingQueue<GenericServerDataEvent>(1000);
    }

    public void processData(GenericServer server, SocketChannel socketChannel,
            byte[] data, int bytes) {
        // The array is the server's shared read buffer, so a copy of the first bytes bytes is
        // required. add() throws when 1000 events are queued.
        byte[] dataCopy = new byte[bytes];
        System.arraycopy(data, 0, dataCopy, 0, bytes);
        this.queue.add(new GenericServerDataEvent(socketChannel, dataCopy));
    }

    public void stop() throws Exception {
        synchronized (this.mutex) {
            this.shallRun = false;
            // Waiting in a loop on running guards against spurious wakeups; if run() never
            // started, running is false and stop() returns at once.
            while (this.running) {
                this.mutex.wait();
            }
        }
    }

    @Override
    public void run() {
        GenericServerDataEvent genericServerDataEvent;
        this.shallRun = true;
        synchronized (this.mutex) {
            this.running = true;
        }
        do {
            try {
                // The 500 ms timeout lets the loop recheck shallRun, so stop() returns within
                // about half a second plus the time spent on any event in progress.
                genericServerDataEvent = this.queue.poll(500, TimeUnit.MILLISECONDS);
                if (null != genericServerDataEvent) {
                    this.parentActivity.processData(genericServerDataEvent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } while (this.shallRun);
        synchronized (this.mutex) {
            this.running = false;
            this.mutex.notify();
        }
    }

}
