package cmg.protocols.smpp;

import cmg.stdapp.smsserver.SmsServer;

import com.logica.smpp.Connection;
import com.logica.smpp.SmppObject;
import com.logica.smpp.TCPIPConnection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a mechanism which is used to listen for a particular
 * port and do a particular type of processing on the data which is received on
 * that port.
 *
 */
public class SMSCListener extends SmppObject implements Runnable {
	private Connection serverConn = null;

	/**
	 * The port which must be listened to.
	 */
	private int port;

	/**
	 * The timeout which must be set on the listening channel.
	 */
	private long acceptTimeout = 5000;

	/**
	 * The <code>PDUProcessorFactory</code> associated with this Listener.
	 */
	private PDUProcessorFactory processorFactory = null;

	/**
	 * A boolean to check whether the listening has to be stopped or not.
	 */
	private volatile boolean keepReceiving = true;

	/**
	 * A boolean to check whether the listening is currently in progress.
	 */
	private volatile boolean isReceiving = false;

	/**
	 * A boolean to check whether the communication has to be asynchronous or
	 * not.
	 */
	private boolean asynchronous = false;

	/**
	 * The wrapper server.
	 */
	private SmsServer smsServer = null;

	/**
	 * The cache size used when a constructor is not given one.
	 */
	private static final int SIZEOFCACHE = 10000;

	private int sizeOfCache;

	/**
	 * The Logger object which needs to be used for this class.
	 */
	private final Logger myCommunicationLogger;

	/**
	 * The constructor to create a SMSCListener object for a particular port.
	 *
	 * @param port
	 *            the port that needs to be listened to.
	 * @param smsServer
	 *            the wrapper server
	 * @param communicationLogger
	 *            the <code>Logger</code> which needs to be used
	 */
	public SMSCListener(int port, SmsServer smsServer,
			Logger communicationLogger) {
		this(port, smsServer, false, communicationLogger);
	}

	/**
	 * The constructor to create a SMSCListener object for a particular port
	 * using the specified initial state.
	 *
	 * @param port
	 *            the port that needs to be listened to.
	 * @param smsServer
	 *            the wrapper server
	 * @param asynchronous
	 *            the Asynchronous mode
	 * @param communicationLogger
	 *            the <code>Logger</code> which needs to be used
	 */
	public SMSCListener(int port, SmsServer smsServer, boolean asynchronous,
			Logger communicationLogger) {
		this(port, smsServer, asynchronous, SIZEOFCACHE, communicationLogger);
	}

	/**
	 * The constructor to create a SMSCListener object for a particular port
	 * using the specified initial state.
	 *
	 * @param port
	 *            the port that needs to be listened to.
	 * @param smsServer
	 *            the wrapper server
	 * @param asynchronous
	 *            the Asynchronous mode
	 * @param sizeOfCache
	 *            the cache size passed to the created PDU processors
	 * @param communicationLogger
	 *            the <code>Logger</code> which needs to be used
	 */
	public SMSCListener(int port, SmsServer smsServer, boolean asynchronous,
			int sizeOfCache, Logger communicationLogger) {
		myCommunicationLogger = communicationLogger;
		this.port = port;
		this.asynchronous = asynchronous;
		this.smsServer = smsServer;
		this.sizeOfCache = sizeOfCache;
	}

	/**
	 * This is used to start the listening on this object.
	 *
	 * @throws IOException
	 *             if there is a problem in I/O
	 */
	public void start() throws IOException {
		boolean runHere = false;
		synchronized (this) {
		// A second start while the loop runs only logs and opens no new connection.
		if (isReceiving == false) {
			serverConn = new TCPIPConnection(port);
			// The accept timeout makes accept return every 5000 ms, so keepReceiving is checked
			// again even when no client connects.
			serverConn.setReceiveTimeout(acceptTimeout);
			serverConn.open();
			myCommunicationLogger
					.log(Level.FINER,
							"Creating a new channel for communication. Asynchronous communication="
									+ asynchronous);
			keepReceiving = true;
			isReceiving = true;
			// In synchronous mode run() executes on the caller's thread and returns only when
			// listening ends.
			if (asynchronous) {
				Thread serverThread = new Thread(this);
				serverThread.start();
			} else {
				runHere = true;
			}
		} else {
			myCommunicationLogger.log(Level.FINER,
					"The server is already receiving.");
		}
		}
		if (runHere) {
			run();
		}
	}

	/**
	 * This is used to stop the listening on this object.
	 *
	 * @throws IOException
	 *             if there is a problem in I/O
	 */
	public synchronized void stop() throws IOException {
		// The connection is closed only after the receive loop has seen the flag and left, so
		// accept is not closed under a running loop.
		keepReceiving = false;
		while (isReceiving) {
			Thread.yield();
		}
		serverConn.close();
	}

	/**
	 * This is the overriding method of Runnable interface. This is used to
	 * receive the data over a particular channel.
	 */
	public void run() {
		// The flag is cleared in finally, so stop() does not wait forever if listen throws an
		// unchecked exception.
		isReceiving = true;
		try {
			while (keepReceiving) {
				listen();
				Thread.yield();
			}
		}
		finally{
			isReceiving = false;
		}
	}

	/**
	 * This method listen for the connections on the listening port and start
	 * the communication by creating the SMSCSession for the same.
	 *
	 */
	private void listen() {
		try {
			myCommunicationLogger.log(Level.FINER,
					"Listening for the messages on the channel.");
			Connection connection = null;
			// The timeout is applied again on every pass before accept.
			serverConn.setReceiveTimeout(acceptTimeout);
			connection = serverConn.accept();
			myCommunicationLogger.log(Level.FINER,
					"Accepted the connection. Connection =" + connection);
			// A null connection means the timeout passed with no client; the loop simply tries
			// again.
			if (connection != null) {
				SMSCSession session = new SMSCSession(connection, smsServer);
				PDUProcessor pduProcessor = null;
				// Without a factory, the session is given a null processor.
				if (processorFactory != null) {
					pduProcessor = processorFactory.createPDUProcessor(
							session, sizeOfCache);
					myCommunicationLogger
							.log(Level.FINER, "Created a PDU Processor."
									+ pduProcessor);
				}
				session.setPDUProcessor(pduProcessor);
				// Each session runs on its own thread, so the listener goes straight back to
				// accepting.
				Thread thread = new Thread(session);
				thread.start();
				myCommunicationLogger
						.log(Level.FINER, "Started the SMSC session thread.");
			} else {
				myCommunicationLogger.log(Level.FINER,
						"No connection received. Waiting for another "
								+ acceptTimeout / 1000
								+ " seconds to receive an ESME connection.");
			}
		} catch (InterruptedIOException e) {
			//DO nothing
		} catch (IOException e) {
			myCommunicationLogger.log(Level.SEVERE,
					"The processing will be stopped. Reason:"
							+ e.getMessage(), e);
			// Any other I/O error ends the listening loop for good; start() must be called again
			// to resume.
			keepReceiving = false;
		}

	}

	/**
	 * This method sets the PDUProcessorFactory on the Listener so that this
	 * Listener can use this Factory to create the <code>PDUProcessor</code>.
	 *
	 * @param processorFactory
	 *            the <code>PDUProcessorFactory</code> for this Listener.
	 */
	public void setPDUProcessorFactory(PDUProcessorFactory processorFactory) {
		this.processorFactory = processorFactory;
	}
}
