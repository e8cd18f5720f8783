package cmg.stdapp.gtp.gtpprime.transport;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.udp.ControlInterface;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.util.tcpconnection.TransportDataReceiver;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for message transport based on standard JDK UDP protocol.
 * A client of this class needs to ensure that the initialise method is called prior to the start() method.
 */
public class UDPReceiver implements ControlInterface, Runnable {
    /**
     * Default receive buffer size for the short constructors. DatagramPacket silently truncates a
     * longer datagram to the buffer size.
     */
    private static final int REC_BUF_SIZE = 2096;

    private final BlockingQueue<byte[]> queue;
    private DatagramSocket dataSocket;
    private final int port;
    private final int timeout;
    private final int bufferSize;
    private Thread localThread = null;
    /**
     * State codes: 0 stopped, 1 receiving, 2 paused, 7 stopping, 8 suspended with a rebind
     * pending, 9 suspended after that rebind.
     */
    private volatile int state = 0;

    private static final String LOGGER_NAMESPACE = "module.Communication.UDP";
    private Logger myLogger;

    private boolean isServerSocketThread = false;

    // VIP property
    public static final String VIP_PROPERTY_KEY = "online.vip";

    private TransportDataReceiver udpDataReciever;
    private boolean isAbortCalled;

    /**
     * Constructor with the given port and default logging namespace.  Note that a client of this class
     * NEEDS to call the initialise method if the default and no-parameter constructors are used.
     *
     * @param port the port to receive data on
     */
    public UDPReceiver(int port) {
        // Defaults: 100 ms socket timeout, REC_BUF_SIZE buffer and a queue capacity of 10000
        // entries.
        this(port, 100, REC_BUF_SIZE, 10000);
    }

    /**
     * Constructor for use with a custom logging namespace, other than the standard transport one.  Note that a client of this class
     * NEEDS to call the initialise method if the default and no-parameter constructors are used.
     *
     * @param port     the port to receive data on
     * @param myLogger - the custom logger.
     */
    public UDPReceiver(int port, Logger myLogger) {
        this(port, 100, REC_BUF_SIZE, 10000, myLogger);
    }

    /**
     * Constructor with more configurable parameters.  Note that a client of this class
     * NEEDS to call the initialise method if the default and no-parameter constructors are used.
     *
     * @param port          the port to receive data on.
     * @param socketTimeout the timeout for the receiver socket.  This is independent to
     *                      operation timeouts.
     * @param bufferSize    the maximum size for the UDP message buffer.
     * @param maxQueueSize  the maximum size for the message queue. Beyond this size,
     *                      new messages will NOT be received.
     */
    public UDPReceiver(int port, int socketTimeout, int bufferSize, int maxQueueSize) {
        this.port = port;
        this.timeout = socketTimeout;
        this.bufferSize = bufferSize;
        this.myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
        // The queue is bounded. When it is full, offer() in run() returns false and that datagram
        // is dropped.
        this.queue = new LinkedBlockingQueue<byte[]>(maxQueueSize);
    }

    /**
     * Constructor with more configurable parameters.  Note that a client of this class
     * NEEDS to call the initialise method if the default and no-parameter constructors are used.
     *
     * @param port           the port to receive data on.
     * @param socketTimeout  the timeout for the receiver socket.  This is independent to
     *                       operation timeouts.
     * @param bufferSize     the maximum size for the UDP message buffer.
     * @param maxQueueSize   the maximum size for the message queue. Beyond this size,
     *                       new messages will NOT be received.
     * @param udpDataReciever Trasnport data receiver reference
     * @param logger         value for the myLogger variable
     * @param isServerSocketThread boolean value which indicate whether thread is serversocket thread
     */
    public UDPReceiver(int port, int socketTimeout, int bufferSize, int maxQueueSize, TransportDataReceiver udpDataReciever, Logger logger, boolean isServerSocketThread) {
        // The chained constructor creates the namespace logger first; the given logger then
        // replaces it.
        this(port, socketTimeout, bufferSize, maxQueueSize);
        this.udpDataReciever = udpDataReciever;
        this.myLogger = logger;
        this.isServerSocketThread = isServerSocketThread;
    }

    /**
     * Constructor with more configurable parameters.  Note that a client of this class
     * NEEDS to call the initialise method if the default and no-parameter constructors are used.
     *
     * @param port          the port to receive data on.
     * @param socketTimeout the timeout for the receiver socket.  This is independent to
     *                      operation timeouts.
     * @param bufferSize    the maximum size for the UDP message buffer.
     * @param maxQueueSize  the maximum size for the message queue. Beyond this size,
     *                      new messages will NOT be received.
     * @param myLogger      the custom logger.
     */
    public UDPReceiver(int port, int socketTimeout, int bufferSize, int maxQueueSize, Logger myLogger) {
        this.port = port;
        this.timeout = socketTimeout;
        this.bufferSize = bufferSize;
        this.myLogger = myLogger;
        this.queue = new LinkedBlockingQueue<byte[]>(maxQueueSize);
    }

    /**
     * Initializes the needed resources. Creates and binds the socket using information obtained from
     * the needed system properties.
     *
     * @throws java.net.SocketException when the receive socket could not be initialized.
     *
     */
    @Override
    public void initialise() throws SocketException {
        reloadConfig();
    }

    /**
     * clears the data recieved
     *
     */
    public void cleanup() {
        this.queue.clear();
    }

    /**
     * Provides a way to rebind the socket with any changes in system properties, e.g. when online property
     * ONLINE_VIP has been changed.
     *
     * @throws java.net.SocketException when the receive socket could not be initialized.
     */
    public void reloadConfig() throws SocketException {
        // The old socket is closed first so the port is free for the rebind below.
        if (this.dataSocket != null) {
            this.dataSocket.close();
        }

        // The property is read on every call, so a changed VIP takes effect on the next reload or
        // suspend.
        String vip = System.getProperty(VIP_PROPERTY_KEY);
        if (vip == null) {
            // If VIP is not configured, bind to any local IP chosen by OS.
            dataSocket = new DatagramSocket(this.port);
        } else {
            // Bind to VIP if configured.
            try {
                dataSocket = new DatagramSocket(this.port, InetAddress.getByName(vip));
            } catch (UnknownHostException e) {
                // If in the case that VIP is configured but the host is unknown, fallback to any local IP
                // chosen by OS.
                myLogger.log(Level.WARNING, "Failed to bind socket to VIP. Unknown host: '"+vip+"' Fallback to IP chosen by OS.", e);
                dataSocket = new DatagramSocket(this.port);
            }
        }
        // The timeout applies to every receive. When it expires, readUDPData sets state 7, so the
        // receiver stops after that many milliseconds without traffic.
        dataSocket.setSoTimeout(this.timeout);

        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("UDPReceiver configured bound to " + dataSocket.getLocalAddress());
        }
    }

    /*
    * Sleeps the thread according to the set state.
    * If the state is suspended (8), the socket is rebound through reloadConfig and the state moves to 9.
    * In state 9 or when paused (2), the thread sleeps briefly.
    */
    private void handleState() {
        // The state moves to 9 even if the rebind fails, unless a stop came meanwhile. The rebind is
        // therefore tried once per suspend, not on every loop.
        if (this.state == 8) {
            try {
                reloadConfig();
            } catch (SocketException e) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(e.getMessage());
                }
            } finally {
                if (this.state == 8) {
                    this.state = 9;
                }
            }
        }

        // The 50 ms sleep keeps the loop from spinning while not receiving. An interrupt only cuts
        // the sleep short.
        if ((this.state == 9) || (this.state == 2)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer(e.getMessage());
                }
            }
        }
    }

    /*
     * The run method will handle listening to UDP data messages until the state is changed.
     * The state can be changed using the ControlInterface.
     * Read data is placed on a queue to be picked up by any client threads using the <code>take()</code> method.
     * 
     * @see Runnable#run()
     * @see ControlInterface
     */
    @Override
    public void run() {
        // The loop ends only on state 7. stop() and abort() set it from another thread and close
        // the socket, which makes a blocked receive throw.
        while (7 != state) {
            try {
                GTPRequestMessage gtpRequestMessage = readUDPData();
                // An empty read is not queued. A full queue rejects the entry, and no notifier is
                // started for it.
                if (gtpRequestMessage.getRequestData().length > 0 && queue.offer(gtpRequestMessage.getRequestData())) {
                    //If the transport framework is used to deliver the incoming message
                    if (udpDataReciever != null) {
                        // take() removes the entry again, so with a notifier the queue only
                        // briefly holds each payload. Address and port come from this datagram.
                        new UDPMessageNotifierThread(udpDataReciever, gtpRequestMessage.getPacketAddress().getHostAddress(), gtpRequestMessage.getPacketPort(), take(), myLogger).start();
                    }
                }
            } catch (SocketTimeoutException e) {
                myLogger.log(Level.SEVERE, "SocketTimeoutException got in the UDP Receiver Thread.", e);
            } catch (IOException e) {
                myLogger.log(Level.SEVERE, "IOException got in the UDP Receiver Thread.", e);
            }
        }
        // Resetting the thread reference and state to 0 lets isStopped() report true and lets
        // start() launch a new thread.
        closeDatagramSocket();
        this.localThread = null;
        this.state = 0;
    }

    /* Creates a byte array and read a datagram packet into it if there is any data to read.
    * If no data is read, an packet with a length of 0 is returned.
    * An byte array with the correct length is created for the incoming read data.
    * Returns a GTPRequestMessage with non empty request data. The packet address and port are also set in the
    * GTPrequestMessage.
    */
    private GTPRequestMessage readUDPData() throws SocketTimeoutException, IOException {
        // Only state 1 reads the socket. Every other state goes through handleState and returns an
        // empty message.
        if (1 == this.state) { // Is the current thread running?

            //recieve buffer
            final DatagramPacket in = new DatagramPacket(new byte[bufferSize], bufferSize);
            byte[] receivedData;

            try {
                // Blocks until a datagram arrives or the socket timeout expires.
                dataSocket.receive(in);

                if (in.getLength() > 0) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Received a datagram from " + in.getAddress().getHostAddress() + ":" + in.getPort());
                    }
                    byte[] messageBuffer = new byte[bufferSize];
                    messageBuffer = in.getData();
                    // Only the received length is copied. For example, a 300-byte datagram in a
                    // 2096-byte buffer yields a 300-byte array.
                    receivedData = new byte[in.getLength()];
                    GTPUtil.moveBytestoArray(messageBuffer, receivedData, 0, 0, in.getLength());
                    if (isServerSocketThread == false) {
                        // If not a server socket thread, stop after this datagram and close the socket
                        // to exit the thread.
                        this.state = 7;
                        closeDatagramSocket();
                    }
                    // Address and port are still held by the packet, so building the message after
                    // the socket is closed is fine.
                    GTPRequestMessage gtpRequestMessage = new GTPRequestMessage(receivedData, in.getAddress(), in.getPort());
                    return gtpRequestMessage;
                }
            } catch (SocketException e) {
                if (isServerSocketThread && !isAbortCalled) {
                    //do nothing
                }
                // Any receive failure, including the one caused by stop() or abort() closing the
                // socket, ends the receiver. Rethrowing lets run() log it.
                this.state = 7;
                closeDatagramSocket();
                throw e;
            } catch (SocketTimeoutException e) {
                if (isServerSocketThread && !isAbortCalled) {
                    //do nothing
                }
                this.state = 7;
                closeDatagramSocket();
                throw e;
            } catch (IOException e) {
                if (isServerSocketThread && !isAbortCalled) {
                    //do nothing
                }
                this.state = 7;
                closeDatagramSocket();
                throw e;
            }
        } else {
            // Thread is not running, sleep on it
            handleState();
        }
        // Returned when nothing was read. The request data is a zero-length array, never null.
        GTPRequestMessage noResponse = new GTPRequestMessage();
        noResponse.setRequestData(new byte[0]);
        return noResponse;
    }

    /**
     * Reads a single message directly from the socket. Blocks until data is received or the
     * configured socket timeout has been reached.
     *
     * @return a byte array containing a complete message of data read via UDP, or an empty array
     *         if no data was read.
     * @throws java.net.SocketTimeoutException when configured socket timeout has been
     *                                reached without data.
     * @throws java.io.IOException             when the receive socket data could not be read
     *                                from.
     */
    public byte[] readGTPMessage() throws SocketTimeoutException, IOException {
        // Forcing state 1 allows a synchronous read without start(). In one-shot mode the first
        // datagram closes the socket.
        this.state = 1;
        GTPRequestMessage gtpRequestMessage = readUDPData();
        if (gtpRequestMessage != null) {
            return gtpRequestMessage.getRequestData();
        } else
            return null;
    }
    
    
    /**
     * Using the BlockingQueue.take's semantics for take operation.
     *
     * @see java.util.concurrent.LinkedBlockingQueue
     * @return the head of this queue
     */
    public byte[] take() {
        try {
            // Blocks until an entry is available. An interrupt returns null, so callers must
            // handle null.
            return this.queue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Closes the datagram connection if any is established. Call this to clean up resources
     * in a timely manor, before the JVM cleans up a dropped reference.
     */
    public void closeDatagramSocket() {
        // Closing also discards queued payloads that were not yet taken.
        this.queue.clear();
        if (this.dataSocket != null) {
            dataSocket.close();
        }
        this.dataSocket = null;
    }

    /**
     * Returns the number of items in the message queue.
     *
     * @return the number of items in the message queue.
     */
    public long getQueueSize() {
        return this.queue.size();
    }

    /**
     * Returns the dataSocket.
     *
     * @return dataSocket
     *         The DatagramSocket used.
     */
    public DatagramSocket getSocket() {
        return this.dataSocket;
    }

    // Start of the receiver, jumps into the overridden run method.
    @Override
    public void start() {
        // Only one thread per instance, so a second start() while running is ignored. State is set
        // to 1 before the thread starts so its first iteration receives.
        if (this.localThread == null) {
            this.localThread = new Thread(this, "UDPReciever");
            this.state = 1;
            this.localThread.start();
        }
    }

    /**
     * @see cmg.protocols.udp.ControlInterface#stop()
     */
    @Override
    public void stop() {
        // Closing the socket unblocks a pending receive. The interrupt ends a sleep or a blocked
        // take() on the receiver thread.
        this.isAbortCalled = true;
        this.state = 7;
        this.closeDatagramSocket();
        if (this.localThread != null) {
            this.localThread.interrupt();
        }
    }

    /**
     * @see cmg.protocols.udp.ControlInterface#suspend()
     */
    @Override
    public void suspend() {
        // The next loop iteration rebinds the socket and then idles in state 9 until resume() sets
        // state 1.
        this.state = 8;
    }

    /**
     * @see cmg.protocols.udp.ControlInterface#pause()
     */
    @Override
    public void pause() {
        this.state = 2;
    }

    /**
     * @see cmg.protocols.udp.ControlInterface#resume()
     */
    @Override
    public void resume() {
        this.state = 1;
    }


    /**
     * @see cmg.protocols.udp.ControlInterface#flush()
     */
    @Override
    public void flush() {
        // Only resumes receiving. The queue is left as it is.
        this.state = 1;
    }

    /**
     * Flush the receive buffer and stops the thread.
     *
     * @see cmg.protocols.udp.ControlInterface#abort()
     */
    @Override
    public void abort() {
        // Same sequence as stop(): flag, state 7, close, then interrupt.
        this.isAbortCalled = true;
        this.state = 7;
        this.closeDatagramSocket();
        if (this.localThread != null) {
            this.localThread.interrupt();
        }
    }

    /**
     * Returns the message queue.
     */
    public BlockingQueue<byte[]> getQueue() {
        return queue;
    }

    public boolean isStopped() {
        // Also true for a receiver that was never started, because the initial state is 0.
        return 0 == state;
    }

    /**
     * @param dataSocket the socket to receive data on
     */
    public void setdataSocket(DatagramSocket dataSocket) {
        // Bypasses reloadConfig, so no timeout is applied and the previous socket is not closed.
        this.dataSocket = dataSocket;
    }
}
