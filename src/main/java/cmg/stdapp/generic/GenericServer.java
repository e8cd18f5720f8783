/*
 * Runs a single-threaded non-blocking TCP server. run() loops over a Selector: it accepts
 * connections, reads bytes into one shared buffer and hands them to a GenericServerReader, and
 * flushes queued outgoing buffers when a channel becomes writable. Other threads call send(),
 * which queues the bytes in pendingData and adds a change request, then wakes the selector so
 * run() switches that channel to write interest before its next select. Each accepted socket is
 * registered with a GenericServerWatchDog that run() starts, and stop() closes everything and
 * blocks until run() signals on mutex that its loop has ended.
 */
package cmg.stdapp.generic;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class GenericServer implements Runnable {

    private Logger myLogger;
    private InetAddress hostAddress; // server ip address
    private int port; // server port number
    private ServerSocketChannel serverChannel;
    private Selector selector; // selector to get message from GenericClient

    /**
     * Reused by every read() call on the selector thread, so it holds one channel's bytes at a
     * time and the reader has to copy out of it before the next read.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(8192); // shared buffer for data read from a GenericClient

    boolean shallRun;
    /**
     * stop() waits on this and run() notifies it once its loop has exited.
     */
    final Object mutex = new Object();

    /**
     * Filled by send() on any thread and drained by run() on the selector thread; both synchronize
     * on the queue itself.
     */
    private BlockingQueue<GenericServerChangeRequest> changerequestQueue;
    /**
     * Outgoing buffers per channel in send order; write() removes a buffer only once it is fully
     * written, so a partial write resumes from the head of the list.
     */
    private Map<SocketChannel, List<ByteBuffer>> pendingData;
    private GenericServerReader genericServerReader;
    private GenericServerWatchDog genericServerWatchDog;
    private long timeout;

    public GenericServer(InetAddress hostAddress, int port,
            GenericServerReader genericServerReader, long timeout, Logger myLogger) throws IOException {
        this.myLogger = myLogger;
        this.hostAddress = hostAddress;
        this.port = port;
        // Binding happens here, so a port that is already taken fails the constructor with
        // IOException before run() is called.
        this.selector = this.initSelector();
        this.genericServerReader = genericServerReader;
        this.timeout = timeout;
        this.myLogger = myLogger;
    }

    // opens the selector and registers the non-blocking server channel for new connections
    private Selector initSelector() throws IOException {
        Selector socketSelector = SelectorProvider.provider().openSelector();
        this.serverChannel = ServerSocketChannel.open();
        this.serverChannel.configureBlocking(false);
        InetSocketAddress inetSocketAddress = new InetSocketAddress(
                this.hostAddress,
                this.port);
        this.serverChannel.socket().bind(inetSocketAddress);
        // At first only the listening channel is registered; client channels join in accept().
        this.serverChannel.register(socketSelector, SelectionKey.OP_ACCEPT);
        return socketSelector;
    }

    // used to handle new connections
    private void accept(SelectionKey selectionKey) throws IOException {
        ServerSocketChannel serverSocketChannel = (ServerSocketChannel) selectionKey.channel();
        SocketChannel socketChannel = serverSocketChannel.accept();
        socketChannel.configureBlocking(false);
        // Client channels start with read interest only; send() switches them to write interest
        // later.
        socketChannel.register(this.selector, SelectionKey.OP_READ);
        // The idle clock starts at acceptance, so a client that never sends anything still expires
        // after the watchdog timeout.
        GenericWatchDogItem genericWatchDogItem = new GenericWatchDogItem(
                selectionKey, socketChannel.socket(), System.currentTimeMillis());
        this.genericServerWatchDog.addWatchDogItem(genericWatchDogItem);
    }

    // used to read received data from GenericClient
    private void read(SelectionKey selectionKey) throws IOException {
        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
        // reuse the shared buffer to get new messages
        this.buffer.clear();

        // attempt to get new messages from the socket. Return a count that tell how many bytes that were read from the GenericClient
        int bytesRemaining = 0;
        try {
            // At most 8192 bytes are read per readiness event, so a longer message reaches the
            // reader in several processData calls.
            bytesRemaining = socketChannel.read(buffer);
        } catch (IOException e) {
            // On failure bytesRemaining stays 0, so after flip() the buffer is empty and nothing
            // is passed on.
            selectionKey.cancel();
            socketChannel.close();
            this.dropPendingData(socketChannel);
        }

        if (-1 == bytesRemaining) { // GenericClient ready to leave which is signed by -1 value of bytesRemaining
            // Closing and cancelling here keeps the selector from reporting end-of-stream on this
            // channel again.
            selectionKey.channel().close();
            selectionKey.cancel();
            this.dropPendingData(socketChannel);
            return;
        }

        // flip() sets the limit to the byte count read and the position to 0, so reading 120 bytes
        // gives remaining() == 120.
        this.buffer.flip();

        // inform the parent that we have received new data
        if (this.buffer.hasRemaining()) {
            byte[] data = new byte[buffer.remaining()];
            int position = this.buffer.position();
            this.buffer.get(data);
            this.buffer.position(position);
            // Passes the whole backing array together with the read count; the reader copies only
            // the first bytesRemaining bytes, so stale bytes from earlier reads are ignored.
            this.genericServerReader.processData(this, socketChannel,
                    this.buffer.array(), bytesRemaining);
            // Restarts this client's idle clock because data came in.
            this.genericServerWatchDog.notify(socketChannel.socket());
        }
    }

    // used to send data to GenericClient
    private void write(SelectionKey selectionKey) throws IOException {
        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
        // Marks the socket as held so the watchdog skips it during the flush; both the error path
        // and the normal exit release it.
        this.genericServerWatchDog.holdSocket(socketChannel.socket());
        synchronized (this.pendingData) {
            List<ByteBuffer> queue = this.pendingData.get(socketChannel);
            if (null != queue) {
                while (!queue.isEmpty()) {
                    ByteBuffer byteBuffer = queue.get(0);
                    try {
                        // A non-blocking write may send only part of the buffer when the socket's
                        // send buffer is full.
                        socketChannel.write(byteBuffer);
                    } catch (IOException e) {
                        this.genericServerWatchDog.releaseSocket(socketChannel.socket());
                        selectionKey.cancel();
                        this.pendingData.remove(socketChannel);
                        socketChannel.close();
                        return;
                    }
                    // Leftover bytes mean the socket is full, so the loop stops and this buffer
                    // stays at the head for the next writable event.
                    if (byteBuffer.remaining() > 0) {
                        break;
                    }
                    queue.remove(0);
                }
                if (queue.isEmpty()) {
                    // Write interest is dropped once everything is sent; otherwise the selector
                    // would keep reporting the writable channel on every select.
                    selectionKey.interestOps(SelectionKey.OP_READ);
                }
            }
        }
        this.genericServerWatchDog.releaseSocket(socketChannel.socket());
    }

    // forgets data still queued for a channel that has been closed
    private void dropPendingData(SocketChannel socketChannel) {
        synchronized (this.pendingData) {
            this.pendingData.remove(socketChannel);
        }
    }

    // uses synchronized blocks so it works for sending message from external event or thread
    public void send(SocketChannel socketChannel, byte[] data) {
        // run() applies changes while holding this same lock, so it cannot act on the request
        // before the matching data has been queued.
        synchronized (this.changerequestQueue) {
            // Type 2 is the only change type run() handles; it sets the channel's interest to
            // OP_WRITE before the next select.
            this.changerequestQueue.add(new GenericServerChangeRequest(
                    socketChannel, 2,
                    SelectionKey.OP_WRITE));

            synchronized (this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if (null == queue) {
                    queue = new ArrayList<ByteBuffer>();
                    this.pendingData.put(socketChannel, queue);
                }
                // wrap() does not copy the array, so the caller must not modify it after send()
                // returns.
                queue.add(ByteBuffer.wrap(data));
            }
        }
        // Wakes a blocked select() so run() applies the queued change now rather than on the next
        // unrelated event.
        this.selector.wakeup();
    }

    /**
     * Closes the listener and every registered channel, then wakes and closes the selector so
     * run() leaves its loop, and stops the watchdog. It then waits on mutex; wait() releases the
     * lock, and that is what lets run() enter its final synchronized block and notify.
     */
    public void stop() throws Exception {
        synchronized (this.mutex) {
            this.shallRun = false;
            this.serverChannel.socket().close();
            this.serverChannel.close();
            for (Iterator iterator = this.selector.keys().iterator();
                    iterator.hasNext();) {
                SelectionKey selectionKey = (SelectionKey) iterator.next();
                selectionKey.channel().close();
                selectionKey.cancel();
            }
            this.selector.wakeup();
            this.selector.close();
            this.genericServerWatchDog.stop();
            // Because mutex is held from the start of stop(), run()'s notify cannot happen before
            // this wait begins.
            this.mutex.wait();
        }
    }

    @Override
    public void run() {
        this.shallRun = true;
        // pendingData, the change queue and the watchdog are created here, so send() and stop()
        // depend on run() having started.
        this.pendingData = new HashMap<SocketChannel, List<ByteBuffer>>();
        // Bounded at 1000 entries; once that many changes are waiting, add() in send() throws
        // IllegalStateException.
        this.changerequestQueue = new LinkedBlockingQueue<GenericServerChangeRequest>(1000);
        this.genericServerWatchDog = new GenericServerWatchDog(this.timeout,
                this.myLogger);
        Thread genericServerWatchDogThread
                = new Thread(this.genericServerWatchDog, "WatchDog");
        genericServerWatchDogThread.start();
        do {
            try {
                // apply pending interest changes before selecting
                synchronized (this.changerequestQueue) {
                    Iterator changes = this.changerequestQueue.iterator();
                    while (changes.hasNext()) {
                        GenericServerChangeRequest change
                                = (GenericServerChangeRequest) changes.next();
                        switch (change.type) {
                            case 2:
                                SelectionKey selectionKey = change.socketChannel.keyFor(this.selector);
                                if (null != selectionKey && selectionKey.isValid()) {
                                    selectionKey.interestOps(change.ops);
                                } else {
                                    // A missing or invalid key means the channel was closed or
                                    // cancelled, so its queued data can never be written and is
                                    // dropped.
                                    this.dropPendingData(change.socketChannel);
                                }
                                break;
                        }
                    }
                    // Clearing inside the same lock means no request from send() can arrive
                    // between the iteration and the clear.
                    this.changerequestQueue.clear();
                }
                // Blocks until a channel is ready or wakeup() is called from send() or stop().
                this.selector.select();
                if (!this.selector.isOpen()) {
                    // After stop() closes the selector, continue jumps to the loop test, which
                    // sees shallRun false and exits.
                    continue;
                }
                Iterator<SelectionKey> iterator
                        = this.selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    SelectionKey selectionKey = iterator.next();
                    // Removed by hand because the selector never clears its selected-key set
                    // itself.
                    iterator.remove();
                    // Skips keys cancelled earlier in this batch, for example by read() closing a
                    // channel.
                    if (!selectionKey.isValid()) {
                        continue;
                    }
                    if (selectionKey.isAcceptable()) {
                        this.accept(selectionKey);
                    } else if (selectionKey.isReadable()) {
                        this.read(selectionKey);
                    } else if (selectionKey.isWritable()) {
                        this.write(selectionKey);
                    }
                }
            } catch (Exception e) {
                // A failure in one pass is logged and the loop continues, so the server keeps
                // running.
                this.myLogger.warning("Exception occurred: " + e.getMessage());
            }
        } while (this.shallRun);
        synchronized (this.mutex) {
            // Releases the stop() call waiting on mutex.
            this.mutex.notify();
        }
    }
}
