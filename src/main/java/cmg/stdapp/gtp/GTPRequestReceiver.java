package cmg.stdapp.gtp;

import cmg.protocols.udp.UDPReceiver;
import cmg.runtime.engine.activity.NamedThreadFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * 
 * GTP Protocol specific listener thread for reception of Requests via the UDP
 * socket.
 */

public class GTPRequestReceiver extends Thread {

    /**
     * Receives every datagram; each call runs on a pool thread.
     */
    private GTPRequestHandler requestReceiver = null;

    private BlockingQueue<DatagramPacket> incomingQueue;

    private ExecutorService myThreadPool;

    private final Logger myLogger;

    /**
     * Static, so each constructor call replaces the value for every receiver; initialize uses
     * whatever value is current at that time.
     */
    private static int UDPBUFFSIZE = 50000;

	private static final int UDPQSIZE = 100000;
	
	private static final int SOCKET_TIMEOUT = 10000;

    private int port = 3867;

    private UDPReceiver udpReceiver = null;

    private volatile boolean isalive = true;

    private class GTPExecutor implements Runnable {

        private GTPRequestMessage currentMessage;

        public GTPExecutor(GTPRequestMessage thisMessage) {

            currentMessage = thisMessage;

        }

        @Override
        public void run() {

            // The message is given to the actual service handler, which would
            // have been passed in the constructor.

            requestReceiver.processRequest(currentMessage);

        }

    }

    /**
     * Construction opens nothing; initialize opens the UDP socket and starts this thread.
     */
    public GTPRequestReceiver(GTPRequestHandler parent, Logger logger, int port, int udpBuffer) {

        requestReceiver = parent;

        // The Executor is created with a constructor which takes a (named)
        // ThreadFactory.

        myThreadPool = Executors.newCachedThreadPool(new NamedThreadFactory(getName() + "-CachedPool"));

        myLogger = logger;

        this.port = port;
        
        UDPBUFFSIZE = udpBuffer;

    }

    @Override
    public void run() {

        // terminate clears isalive and interrupts the wait in take. An InterruptedException is
        // logged, and the loop continues while isalive is still set.
        while (isalive) {

            try {

                DatagramPacket in = null;

                in = incomingQueue.take();

                if (in != null) {
                    

                    InetAddress nasAddr = in.getAddress();

                    int nasPort = in.getPort();

                    byte[] data = in.getData();

                    int dataLength = in.getLength();

                    int offset = in.getOffset();

                    // Copies only the packet's slice of the receive buffer, so the message does
                    // not share that buffer. Offset 4 and length 120 copy bytes 4 through 123.
                    byte[] messageData = new byte[dataLength];

                    for (int i = 0; i < dataLength; i++) {

                        messageData[i] = data[offset];

                        offset++;

                    }

                    GTPRequestMessage currentReq = new GTPRequestMessage(messageData, nasAddr, nasPort);

                    // Submit the request for processing in the thread pool

                    GTPExecutor gtpExecutor = new GTPExecutor(currentReq);

                    // With a cached pool, packets are processed in parallel and in no guaranteed
                    // order.
                    myThreadPool.submit(gtpExecutor);

                }
                
             

            } catch (InterruptedException e) {

                myLogger.severe("Unable to get the next packet. Reason :" + e);
            }

        }

        // Clean up

        myThreadPool.shutdown();

        myThreadPool = null;

    }

    /**
     * This thread is started last, after incomingQueue is assigned, because run takes from the
     * queue immediately.
     */
    public void initialize() throws Exception {

        try {

			udpReceiver = new UDPReceiver(port, SOCKET_TIMEOUT, UDPBUFFSIZE, UDPQSIZE);

			udpReceiver.initialise();

            udpReceiver.start();

            udpReceiver.getSocket().setReceiveBufferSize(UDPBUFFSIZE);

            udpReceiver.getSocket().setSendBufferSize(UDPBUFFSIZE);

			incomingQueue = udpReceiver.getQueue();

        }

        catch (SocketException e) {

            throw e;

        }

        // Run the request to get the packet for processing

        start();

    }

    public void terminate() {

        isalive = false;

        interrupt();

        udpReceiver.stop();

        udpReceiver = null;

    }

    /**
     * Valid only between initialize and terminate.
     */
    public DatagramSocket getReceiverSocket() {

        return udpReceiver.getSocket();
    }

}
