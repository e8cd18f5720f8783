package cmg.stdapp.gtp.gtpprime.transport;

import cmg.util.tcpconnection.TransportDataReceiver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for notifying the incoming Message to the appropriate Receiver Objects.
 * This thread is generated for each incoming message to be notified.
 */
public class UDPMessageNotifierThread extends Thread {

    /** receiver to be notified of the incoming message */
    private TransportDataReceiver transportDataReceiver;

    /** remote host address */
    private String host;

    /** remote host port */
    private int port;

    /** incoming request message byte array */
    private byte[] requestMessage;

    /** Logger Object */
    private final Logger myLogger;

    /**
     * Constructor for UDPMessageNotifierThread
     * 
     * @param transportDataReceiver
     *            receiver to be notified of the incoming message
     * @param host
     *            remote host address
     * @param port
     *            remote host port
     * @param requestMessage
     *            incoming request message
     * @param myLogger
     *            Logger Object
     */
    public UDPMessageNotifierThread(TransportDataReceiver transportDataReceiver, String host,
            int port, byte[] requestMessage, Logger myLogger) {

        // The array is kept without copying, so the caller must not reuse it until this thread has
        // run.
        this.transportDataReceiver = transportDataReceiver;
        this.host = host;
        this.port = port;
        this.requestMessage = requestMessage;
        this.myLogger = myLogger;

    }

    /*
     * Resolves the remote host and hands the message to the receiver
     */
    @Override
    public void run() {
    	
    	try {
    		// Resolution happens on this thread so a slow lookup does not hold up the caller. If
    		// the host cannot be resolved, the message is logged and dropped and the receiver is
    		// never called.
    		InetAddress address = InetAddress.getByName(host);
    		this.transportDataReceiver.messageRecieved(requestMessage, address, port);
		} catch (UnknownHostException e) {
			myLogger.log(Level.SEVERE, "Error resolving host name: " + host +
					" ignoring received request.");
		}
               
        
    }
}
