/*
 * Receives UDP datagrams on one port in its own thread and hands each non-empty one to a queue
 * supplied by the caller, which another listener may share. Control methods only write the
 * volatile state field, and the run loop reads it on each pass: 1 receives, 2 and 9 sleep 50 ms, 8
 * rebinds the socket and then parks in 9, and 7 ends the loop. initialise must bind the socket
 * before start is called. After stop, the thread clears the queue, closes the socket and returns
 * to state 0, so start can be called again.
 */
package cmg.protocols.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AAARequestListener implements ControlInterface, Runnable {

    /**
     * Default receive buffer in bytes for the shorter constructor; DatagramSocket cuts a longer
     * datagram to the buffer size.
     */
    private static final int REC_BUF_SIZE = 4096;
    /**
     * System property naming the address to bind to; when it is unset, the socket binds on all
     * local addresses.
     */
    private static final String ONLINE_VIP = "online.vip";

    private final BlockingQueue<DatagramPacket> queue;
    private DatagramSocket radSocket;
    private final int port;
    private final int timeout;
    private final int bufferSize;
    private Thread localThread = null;
    /**
     * Volatile because control methods run on threads other than the receive loop; 0 is idle, 1
     * receiving, 2 paused, 7 stopping, 8 rebind requested and 9 parked after a rebind.
     */
    private volatile int state = 0;
    private final Logger myLogger;

    public AAARequestListener(final int port, final BlockingQueue<DatagramPacket> mainQueue,
            final Logger logger) {
        // Defaults are a 100 ms socket timeout and a 4096-byte buffer; the queue's capacity is
        // whatever the caller built it with.
        this(port, mainQueue, 100, REC_BUF_SIZE, 10000, logger);
    }

    public AAARequestListener(final int port, final BlockingQueue<DatagramPacket> mainQueue,
            final int socketTimeout, final int bufferSize, final int maxQueueSize,
            final Logger logger) {
        this.port = port;
        timeout = socketTimeout;
        this.bufferSize = bufferSize;
        queue = mainQueue;
        myLogger = logger;
    }

    @Override
    public void initialise() throws Exception {
        reloadConfig();
    }

    /**
     * Closes any previous socket first so the same port can be bound again. An unresolvable VIP is
     * logged and the socket falls back to the wildcard address, while other bind failures
     * propagate to the caller.
     */
    public void reloadConfig() throws Exception {
        if (radSocket != null) {
            radSocket.close();
        }

        String virtualIpAdress = System.getProperty(ONLINE_VIP);
        if (virtualIpAdress == null) {
            radSocket = new DatagramSocket(port);
        } else {
            try {
                radSocket = new DatagramSocket(port, InetAddress.getByName(virtualIpAdress));
            } catch (final UnknownHostException e) {
                myLogger.warning(
                        "Failed to bind socket to VIP. Unknown host: '" + virtualIpAdress + "' Fallback to IP chosen by OS.");
                radSocket = new DatagramSocket(port);
            }
        }
        // The timeout makes receive return regularly, every 100 ms with the defaults, so the loop
        // notices a state change without waiting for traffic.
        radSocket.setSoTimeout(timeout);
    }

    public void handleState() {
        if (this.state == 8) {
            try {
                reloadConfig();
            } catch (final Exception e) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Unable to re-load configuration. Reason: " + e.getMessage());
                }
            } finally {
                // Checked again because another thread may set a new state, such as 7 from stop,
                // during the rebind; only an unchanged 8 becomes 9.
                if (this.state == 8) {
                    this.state = 9;
                }
            }
        }
        // Sleeping in the paused or parked states keeps the loop from spinning, and a stop is
        // still seen within about 50 ms.
        if (this.state == 9
                || this.state == 2) {
            try {
                Thread.sleep(50);
            } catch (final InterruptedException e) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(
                            "Thread in AAARequestListener interrupted. Reason: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void run() {
        while (7 != this.state) {
            if (1 == this.state) {
                // A fresh packet is made on each pass because the queued one now belongs to the
                // consumer and must not be overwritten.
                final DatagramPacket in = new DatagramPacket(new byte[bufferSize], bufferSize);
                try {
                    radSocket.receive(in);
                    final int len = in.getLength();
                    // Zero-length datagrams are received but not queued.
                    if (len > 0) {
                        // offer does not block, so when the queue is full the packet is dropped
                        // and the loop keeps receiving.
                        if (queue.offer(in)) {
                            if (myLogger.isLoggable(Level.FINER)) {
                                myLogger.finer("Received a datagram from "
                                        + in.getAddress().getHostAddress() + ":" + in.getPort());
                            }
                        } else {
                            myLogger.finer(
                                    "UDPReceiver reached the limit of the maximum packets in the queue. One or more packets will be discarded.");
                        }
                    }
                } catch (final SocketTimeoutException e) {
                    // Consume it, and as the timeout is intentional we don't have
                    // to do anything else
                } catch (final IOException e) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Unable to receive a datagram. Reason: " + e.getMessage());
                    }
                    // The 50 ms pause keeps a failing socket from spinning the loop.
                    try {
                        Thread.sleep(50);
                    } catch (final InterruptedException ie) {
                        if (myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer("Thread in AAARequestListener interrupted. Reason: "
                                    + ie.getMessage());
                        }
                    }
                }
            } else {
                handleState();
            }
        }

        // Runs on the listener's thread after state 7; clearing empties the whole queue, including
        // packets another listener put into a shared one.
        queue.clear();
        if (radSocket != null) {
            radSocket.close();
        }

        radSocket = null;
        localThread = null;
        // Resetting localThread and state lets start launch a fresh thread later, but reloadConfig
        // must bind a socket first because the socket is null from here on.
        this.state = 0;
    }

    public BlockingQueue<DatagramPacket> getQueue() {
        return queue;
    }

    /**
     * Gets UDP Socket *
     *
     * @return socket used to receiver data
     */
    public DatagramSocket getSocket() {
        return radSocket;
    }

    @Override
    public void start() {
        // Allows only one receive thread per listener; state is set to 1 before the thread starts
        // so its first pass already receives.
        if (localThread == null) {
            localThread = new Thread(this, "UDPReciever");
            this.state = 1;
            localThread.start();
        }
    }

    @Override
    public void stop() {
        this.state = 7;
    }

    @Override
    public void suspend() {
        this.state = 8;
    }

    @Override
    public void pause() {
        this.state = 2;
    }

    @Override
    public void resume() {
        this.state = 1;
    }

    @Override
    public void flush() {
        this.state = 1;
    }

    @Override
    public void abort() {
        // Does nothing before start; the interrupt cuts short a 50 ms sleep so the loop sees state
        // 7 sooner.
        if(localThread != null){
        this.state = 7;
        localThread.interrupt();
        }
    }
}
