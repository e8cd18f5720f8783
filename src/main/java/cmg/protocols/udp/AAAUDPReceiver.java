/*
 * Runs up to two listeners, one on the access port and one on the accounting port, that feed a
 * single bounded queue created here, so consumers read both streams from one place. A port of 0
 * turns its listener off, and when the two ports are equal a single accounting listener serves
 * both roles. initialise binds and starts the listeners, while stop only signals them to end.
 */
package cmg.protocols.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class AAAUDPReceiver {

    private static final int REC_BUF_SIZE = 2096;
    private final BlockingQueue<DatagramPacket> queue;
    private final int accessPort;
    private final int accountingPort;
    private final int socketTimeout;
    private final int bufferSize;
    private final int maxQueueSize;

    private final Logger myLogger;
    private AAARequestListener access;
    private AAARequestListener accounting;

    public AAAUDPReceiver(final int accessPort, final int accoutingPort, final Logger logger) {
        // Defaults are a 100 ms timeout, a 2096-byte buffer and room for 10000 queued packets.
        this(accessPort, accoutingPort, 100, REC_BUF_SIZE, 10000, logger);
    }

    public AAAUDPReceiver(final int accessPort, final int accountingPort,
            final int socketTimeout, final int bufferSize, final int maxQueueSize,
            final Logger logger) {
        myLogger = logger;
        this.accessPort = accessPort;
        this.accountingPort = accountingPort;
        this.socketTimeout = socketTimeout;
        this.bufferSize = bufferSize;
        this.maxQueueSize = maxQueueSize;
        // Capacity is maxQueueSize; once the queue is full, listeners drop new packets rather than
        // wait.
        queue = new LinkedBlockingQueue<>(maxQueueSize);
    }

    public void initialise() throws Exception {
        // With equal ports only the accounting block below binds, so the same port is never bound
        // twice.
        if (accessPort != accountingPort) {
            if (accessPort != 0) {
                access = new AAARequestListener(accessPort, queue, socketTimeout, bufferSize, maxQueueSize,
                        myLogger);
                try {
                    access.initialise();
                    access.start();
                } catch(final Exception e){
                    // Any bind or setup failure is reported as the port being in use, and the
                    // original cause is not kept.
                    throw new Exception("Port number "+ accessPort +" is already in use");
                }
            }
        }
        if (accountingPort != 0) {
            accounting = new AAARequestListener(accountingPort, queue, socketTimeout, bufferSize, maxQueueSize,
                    myLogger);
            try {
                accounting.initialise();
                accounting.start();
            } catch(final Exception e){
                // Stops an access listener that has already started, so a failed initialise leaves
                // it to close its socket and end.
                if(access != null){
                    access.stop();
                }
                throw new Exception("Port number "+ accountingPort + " is already in use");
            }
        }

    }

    public BlockingQueue<DatagramPacket> getQueue() {
        return queue;
    }

    public long getQueueSize() {
        return queue.size();
    }

    public void stop() {
        if (accessPort != accountingPort && access != null) {
            access.stop();
        }
        if (accounting != null) {
            accounting.stop();
        }
    }

    public DatagramSocket getAccessSocket() {
        // With shared ports the accounting listener owns the one socket; this throws
        // NullPointerException if the chosen listener was never created, for example when its port
        // is 0.
        return (accessPort == accountingPort ? accounting : access).getSocket();
    }

    public DatagramSocket getAccountingSocket() {
        return accounting.getSocket();
    }
}
