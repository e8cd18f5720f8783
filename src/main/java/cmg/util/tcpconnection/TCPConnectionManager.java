package cmg.util.tcpconnection;

import cmg.stdapp.chargingproxy.ChargingProxyTCPConnection;
import cmg.stdapp.gtp.gtpprime.backend.tcpconnectionpool.TCPSocketPool;
import cmg.stdapp.gtp.gtpprime.transport.ConnectionStatusListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * This is TCP Connection Manager. In transmitter mode it handles connections
 * to the destination host via a pool and notifies the connection status; in
 * receiver mode it listens for incoming connections.
 * 
 */
public class TCPConnectionManager implements Runnable, ConnectionConsumer {

    /**
     * Guards doProcessing. run holds it for the whole retry loop, sleeps included, so
     * reInitializeConnections cannot enter while retries are in progress.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Doprocessing is a flag which is set while the connections are being
     * reinitialized in case of connection failure.
     */
    boolean doProcessing = false;

    /**
     * This field is used to store object of <code>Logger</code>.
     */
    private final Logger communicationLogger;
    private String nodeAddress;
    private GenericObjectPool pool;
    private int maxConnections;
    private ConnectionStatusListener myConnectionStatusListener;
    private long tcpRetryInterval;
    // 0 = transmitter mode, 1 = receiver mode
    private int tcp_mode = 0;
    private int receiverPort;
    private TcpListener myTcpListener;
    /**
     * Once set it is never reset, so a manager cannot be used again after cleanUp.
     */
    private volatile boolean isCleanUpCalled = false;

    private TransportDataReceiver tcpDataReceiver;
    private PoolableObjectFactory objectFactory;
    private Thread connectionReinitializerThreadInstance;
    private ThreadGroup reinitializeThreadGroup = new ThreadGroup(
            "Reinitialize-Thread-Group");
    /**
     * In milliseconds. It stays 0 unless the six-argument constructor is used or setSoTimeout is
     * called.
     */
    private int soTimeout;
    /**
     * Only the receiver constructors replace this default.
     */
    private TCPConnectionFactory.ConnectionType type = TCPConnectionFactory.ConnectionType.GTP;

    /**
     * Shared by all constructors so that the logger is set before any check logs.
     */
    private TCPConnectionManager(final Logger theLogger) {
        communicationLogger = theLogger;
    }

    /**
     * TCPConnectionManager constructor invoked in case of Transmitter mode for
     * TCP.
     * 
     * @param connectionStatusListener
     *            the listener notified of connection status changes.
     * @param ipAddress
     *            the ipAddress to which connection has to be made.
     * @param mode
     *            the mode of operation which TCP is to perform: Transmitter or
     *            Receiver mode.
     * @param theLogger
     *            the logger used for logging all types of communication logging
     * @param maxConnections
     *            The max number of connections to be created at once while
     *            creating a POOL.
     * @param retryInterval
     *            The interval between each reconnection after FAILURE to create
     *            connection to destination host.
     * @param objectFactory
     *            factory used to create a POOL of connections.
     * @throws TCPModeException
     *             thrown when initialization of TCP is done inconsistently.
     */
    public TCPConnectionManager(
            final ConnectionStatusListener connectionStatusListener,
            final String ipAddress, final int mode,
            final Logger theLogger, final int maxConnections,
            final int retryInterval, final PoolableObjectFactory objectFactory)
            throws TCPModeException {
        this(theLogger);
        myConnectionStatusListener = connectionStatusListener;
        nodeAddress = ipAddress;
        this.maxConnections = maxConnections;
        tcpRetryInterval = retryInterval;
        tcp_mode = mode;
        this.objectFactory = objectFactory;

        // Only mode 1 is rejected. cleanUp treats any mode other than 0 as receiver mode. The pool
        // is not built here; initializePool must be called.
        if(tcp_mode == 1) {
            communicationLogger
                    .log(
                            Level.SEVERE,
                            "Mode given is Receiver mode. Cannot start pool in Receiver mode.");
            throw new TCPModeException(
                    "Mode given is Receiver mode. Cannot start pool in Receiver mode.");
        }
    }

    /**
     * TCPConnectionManager constructor invoked in case of Receiver mode for
     * TCP.
     * 
     * @param tcpDataReceiver
     *            the object of class <code>TransportDataReceiver</code> used to
     *            process the received requests.
     * @param receiverPort
     *            the port on which the receiver is going to be started.
     * @param type
     *            The type of connection if it is GTP or Charging Proxy
     * @param mode
     *            the mode of operation which TCP is to perform: Transmitter or
     *            receiver.
     * @param logger
     *            the logger used for logging all types of communication logging
     * @throws TCPModeException
     *             thrown when initialization of TCP is done inconsistently.
     * @throws TCPReceiverException
     *             thrown when receiver could not be started.
     */
    public TCPConnectionManager(final TransportDataReceiver tcpDataReceiver,
            final int receiverPort, final TCPConnectionFactory.ConnectionType type, final int mode, final Logger logger)
            throws TCPModeException, TCPReceiverException {
        this(logger);
        this.type = type;
        tcp_mode = mode;
        this.tcpDataReceiver = tcpDataReceiver;
        this.receiverPort = receiverPort;

        // Only mode 0 is rejected. Any other value starts a receiver.
        if(tcp_mode == 0) {
            communicationLogger
                    .log(
                            Level.SEVERE,
                            "Mode given is Trasmitter mode. Cannot start receiver in Transmitter mode.");
            throw new TCPModeException(
                    "Mode given is Trasmitter mode. Cannot start receiver in Transmitter mode.");
        }
        // The receiver starts inside the constructor, so a bind failure reaches the caller as
        // TCPReceiverException.
        startReceiver();
    }

    /**
     * TCPConnectionManager constructor invoked in case of Receiver mode for
     * TCP.
     * 
     * @param tcpDataReceiver
     *            the object of class <code>TransportDataReceiver</code> used to
     *            process the received requests.
     * @param receiverPort
     *            the port on which the receiver is going to be started.
     * @param type
     *            The type of connection if it is GTP or Charging Proxy
     * @param mode
     *            the mode of operation which TCP is to perform: Transmitter or
     *            receiver.
     * @param theLogger
     *            the logger used for logging all types of communication logging
     * @param timeout
     *            socket timeout in seconds
     * @throws TCPModeException
     *             thrown when initialization of TCP is done inconsistently.
     * @throws TCPReceiverException
     *             thrown when receiver could not be started.
     */
    public TCPConnectionManager(final TransportDataReceiver tcpDataReceiver,
            final int receiverPort, final TCPConnectionFactory.ConnectionType type, final int mode,
            final Logger theLogger, final int timeout) throws TCPModeException,
            TCPReceiverException {
        this(theLogger);
        this.type = type;
        tcp_mode = mode;
        // Seconds are converted to milliseconds, so a timeout of 30 gives 30000.
        this.soTimeout = timeout * 1000;
        this.tcpDataReceiver = tcpDataReceiver;
        this.receiverPort = receiverPort;

        if(tcp_mode == 0) {
            theLogger
                    .log(
                            Level.SEVERE,
                            "Mode given is Trasmitter mode. Cannot start receiver in Transmitter mode.");
            throw new TCPModeException(
                    "Mode given is Trasmitter mode. Cannot start receiver in Transmitter mode.");
        }
        startReceiver();
    }

    /**
     * This method used to start a TCP receiver for the configured port and
     * connection type in its own thread.
     * 
     * @throws TCPReceiverException
     *             thrown when receiver could not be started.
     */
    private void startReceiver() throws TCPReceiverException {
        try {
            myTcpListener = new TcpListener(receiverPort, this, type,
                    communicationLogger);
            // The factory and timeout are set before the listener thread starts, so its first
            // accept already uses them.
            myTcpListener.setTcpConnectionFactory(new TCPConnectionFactory());
            myTcpListener.setSOTimeout(soTimeout);

        } catch (IOException e) {
            communicationLogger.log(Level.SEVERE, "Receiver cannot be started.",
                    e);
            throw new TCPReceiverException(e);
        }
        // The listener hands each accepted connection back through accepted on this manager.
        final Thread t = new Thread(myTcpListener);
        t.start();
    }

    /**
     * This method used to close a TCP receiver which is currently listening on
     * a local port.
     * 
     * @throws TCPReceiverException
     *             thrown when receiver could not be stopped.
     */
    private void closeReceiver() throws TCPReceiverException {
        if(myTcpListener != null) {
            try {
                myTcpListener.close();
            } catch (IOException e) {
                communicationLogger.log(Level.SEVERE,
                        "Receiver cannot be stopped.", e);
                throw new TCPReceiverException(e);
            }
        }
    }

    /**
     * This method tries to make POOLED connections. If successful, then notify
     * the listener that the connection is UP. If unsuccessful, then call
     * reInitializeConnections.
     */
    public void initializePool() {
        try {
            // A pool that cannot connect throws TCPPoolInitializationException. Status 1 means up.
            pool = new TCPSocketPool(objectFactory, maxConnections,
                    communicationLogger);
            notifyConnectionStatus(1);

        } catch (TCPPoolInitializationException e) {
            // A failed first attempt is retried in the background, and pool stays null until run
            // builds it.
            reInitializeConnections();
        }
    }

    /**
     * This method used to send the message using TCP and read the response and
     * return it to calling module.
     * 
     * @param message
     *            the message to be send to the Server.
     * @return byte response received from Server.
     * @throws MessageReceiverException
     *             thrown when the response could not be read in time.
     * @throws ConnectException
     *             thrown when no connection could be obtained or the
     *             message could not be written.
     */
    public byte[] sendMessage(final byte[] message)
            throws MessageReceiverException, ConnectException {

        byte[] response = null;
        TcpConnection connection = null;
        try {
            connection = (TcpConnection) pool.borrowObject();

        } catch (Exception e) {
            // A failed borrow marks the link down and starts the reconnect thread before the
            // caller sees ConnectException.
            reInitializeConnections();
            throw new ConnectException(e);
        }
        try {
            synchronized (connection) {
                // Written while holding the connection's monitor, so a response that comes back at
                // once cannot be notified before the wait below has begun. The previous exchange's
                // response is cleared first, so it is not taken for this one's.
                connection.response = new byte[0];
                connection.writeMessage(message);
                try {
                    // The response is expected to be signalled by notify on the connection object.
                    // A socket timeout of 0 makes wait block until notified, and an interrupt ends
                    // the wait with the thread's interrupt status restored.
                    connection.wait(connection.getSocketTimeout());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // An empty response is treated as a timeout below.
                response = connection.getResponse();
            }
        } catch (IOException e) {
            communicationLogger.log(Level.FINER, "Connection lost to server.",
                    e);
            try {
                // A broken connection is invalidated instead of returned, so the pool will not
                // hand it out again.
                pool.invalidateObject(connection);
            } catch (Exception ex) {
                communicationLogger.log(Level.FINER,
                        "Exception occured while invalidating connection."
                                + "Reason : ",ex.getMessage());
            }
            throw new ConnectException("Connection failed.");
        }

        // The connection is returned before the response is checked, so a timed-out exchange still
        // gives it back to the pool.
        returnObject(connection);

        if(response.length == 0) {
            communicationLogger.log(Level.FINER,
                    "Connection has been timed out while reading response.");
            throw new MessageReceiverException(
                    "Connection has been timed out while reading response.");
        }
        return response;
    }
    
    
    /**
     * This method used to send the message using TCP to a given remote address. No need for response. 
     * @param message
     *            the message to be send to the Server.
     * @param remoteAddress address of the client to whom the message has to be sent. 
     *    
     * @throws MessageReceiverException
     *             declared for callers; not thrown by this method.
     * @throws ConnectException
     *             thrown when the message could not be written.
     */
    
    public void sendMessage(final byte[] message, final DestinationKey remoteAddress)
    throws MessageReceiverException, ConnectException {
    	TcpConnection connection = null;
        try {
            
            // Only connections registered by accepted are found here. A null key makes
            // ConcurrentHashMap.get throw, and that reaches the caller as ConnectException.
            connection = connectionsMap.get(remoteAddress);
        } catch (Exception e) {
            throw new ConnectException(e);
        }
        if (connection == null) {
            throw new ConnectException("Connection failed.");
        }
        try {
        	
            connection.writeMessage(message);
        } catch (IOException e) {
            communicationLogger.log(Level.FINER, "Connection lost to server.",
                    e);
            throw new ConnectException("Connection failed.");
        }

    }
    

    /**
     * Notifies the connection as DOWN and starts a thread that creates
     * connections continuously until the connections could be made.
     */
    private void reInitializeConnections() {
        // tryLock means senders never block behind the retry loop. If the lock is held, the call
        // does nothing.
        if(lock.tryLock()) {
            try {
                // doProcessing makes sure only one reinitializer thread runs. run clears it once a
                // connection succeeds.
                if(!doProcessing) {
                    doProcessing = true;
                    try {
                        communicationLogger
                                .finer("Retrying to connect to CGF.");
                        communicationLogger.log(Level.SEVERE,
                                "TCP Connection cannot be made");
                        // Status 0 means down.
                        notifyConnectionStatus(0);
                    } catch (Exception e1) {
                        communicationLogger
                                .log(Level.FINER,"Error while removing Pool",e1);
                    } finally {
                        // Inside finally, the retry thread starts even if the status listener
                        // throws.
                        communicationLogger.log(Level.SEVERE,"Pool re-initializing");
                        connectionReinitializerThreadInstance = 
                            new Thread(reinitializeThreadGroup,this);
                        connectionReinitializerThreadInstance.start();
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Notifies the new connection status to the
     * {@link ConnectionStatusListener}.
     * 
     * @param connectionStatus
     *            the new connection status (1 = up, 0 = down)
     */
    private void notifyConnectionStatus(final int connectionStatus) {

        if(myConnectionStatusListener != null) {
            myConnectionStatusListener.notifyStatus(nodeAddress,
                    connectionStatus);
        }
    }

    /**
     * This method is implemented for shutting off the receiver in case the TCP
     * mode is receiver or shutting off the TCP pool in case mode is transmitter
     */
    public void cleanUp() throws TCPReceiverException {
        // Set first so the retry loop and the listener threads stop at their next check.
        isCleanUpCalled = true;

        if(tcp_mode == 0) {

            if(connectionReinitializerThreadInstance != null
                    && connectionReinitializerThreadInstance.isAlive()) {
                // interrupt the reinitializer in case it sleeps between retries
                try {
                    // interrupt wakes run from its sleep, and run then ends itself. join waits for
                    // that so the pool is not closed while run is still building it.
                    connectionReinitializerThreadInstance.interrupt();
                    connectionReinitializerThreadInstance.join();
                } catch (InterruptedException e) {
                    communicationLogger
                            .log(
                                    Level.FINER,
                                    "TCPConnectionManager cleanup thread "
                                            + "interrupted. Ignoring and proceeding further.");
                }
            }
            try {
                if(pool != null) {
                    pool.close();
                }
            } catch (Exception e) {
                communicationLogger.log(Level.FINER,
                        "Exception occurred while stopping TCP Pool for:"
                                + this.toString(), e);
            }
        } else {
            // The listener is closed, then each accepted connection, which ends its thread's read.
            try {
                closeReceiver();
            } finally {
                for (TcpConnection conn : connectionsMap.values()) {
                    conn.close();
                }
            }
        }
    }

    /**
     * Override run of Runnable class. Attempting to borrow object. If
     * successful, then notifying that the connection is UP, else attempting
     * again to borrow object until it succeeds.
     */
    @Override
    public void run() {

        TcpConnection connection = null;
        try {
            // Held for the whole loop, so reInitializeConnections skips any call made while
            // retrying.
            lock.lock();

            while (doProcessing && !isCleanUpCalled) {
                try {
                    // pool is null only when no pool was ever built. Otherwise the link is probed
                    // by borrowing and returning one connection.
                    if(pool == null) {
                        pool = new TCPSocketPool(objectFactory, maxConnections,
                                communicationLogger);
                    } else {
                        connection = (TcpConnection) pool.borrowObject();
                        pool.returnObject(connection);
                    }

                    // This is reached only when the attempt threw nothing, and it ends the loop.
                    doProcessing = false;
                    notifyConnectionStatus(1);

                } catch (Exception e) {
                    communicationLogger
                            .finer("Destination Host: " + this.nodeAddress
                                    + " is unreachable."
                                    + " Retrying to connect to server.");
                    try {
                        communicationLogger.finer("Connection to CGF failed."
                                + " Will retry after "
                                + tcpRetryInterval / 1000 + " seconds");

                        // The interval is in milliseconds, so 5000 is logged as 5 seconds.
                        Thread.sleep(tcpRetryInterval);
                    } catch (InterruptedException e1) {
                        // An interrupt is treated as shutdown and ends the loop.
                        isCleanUpCalled = true;
                        communicationLogger
                                .log(
                                        Level.FINER,
                                        this.nodeAddress
                                                + ": Initializer thread is interrupted. "
                                                + "Thread is shutting down.",
                                        e1);
                    }
                }

            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keyed by each connection's remote key. Entries are added by accepted and removed by the
     * listener thread or removeConnection; a later accept with the same key replaces the entry.
     */
    Map<DestinationKey, TcpConnection> connectionsMap = 
    					new ConcurrentHashMap<DestinationKey, TcpConnection>();
    
    /**
     * The entry is removed before the socket is closed.
     */
    public synchronized void removeConnection(DestinationKey remoteAddress) {
        TcpConnection conn = connectionsMap.remove(remoteAddress);
        if (conn != null) {
            conn.close();
        }
    }
    
    public TcpConnection getConnection( final DestinationKey remoteAddress ) {
        return connectionsMap.get( remoteAddress );
    }
    
    @Override
    public void accepted(TcpConnection connection) {
        // The inner thread class can only capture a final copy.
        final TcpConnection c = connection;
        // The connection is registered before its thread starts, so sendMessage to this key works
        // at once.
        connectionsMap.put( c.getRemoteKey(), c );
        String threadNamePrefix = "GTP-BE TCP Request Listener: ";
        if (c instanceof ChargingProxyTCPConnection) {
        	threadNamePrefix = "Charging Proxy TCP Request Listener: ";
		}
        Thread t = new Thread( threadNamePrefix + c.getRemoteAddress().getHostAddress() ){
            @Override
            public void run() {
                communicationLogger.log(Level.FINE,
                        "TCPconnectionManager:Thread for listening started:"+
                        c.getHostName()+" "+
                        c.getRemotePort());
                String messageType = "GTP message";
                if (c instanceof ChargingProxyTCPConnection) {
					messageType = "Charging Proxy message";
				}
                try{
                    byte[] msg=null;
                    // The loop runs until the socket disconnects or cleanUp is called.
                    while(c.isConnected() && !isCleanUpCalled)
                    {
                         communicationLogger.log(Level.FINER,
                                "TCPconnectionManager:Started Reading "+ messageType +" from "+
                                c.getRemoteAddress().toString());
                         
                         // This blocks. A nonzero soTimeout ends a wait with
                         // SocketTimeoutException.
                         msg = c.readMessage();
                         
                         communicationLogger.log(Level.FINER,
                                 "TCPconnectionManager:Stopped Reading "+messageType +":"+
                                 c.getRemoteAddress().toString());



                         // When cleanUp happens during the read, the socket is closed and the
                         // message is dropped by turning it into an empty array.
                         if (isCleanUpCalled) {
                             c.close();
                             msg = new byte[]{};
                         }
                         
                         // A null or empty message is skipped and the loop keeps reading.
                         if (msg != null && msg.length != 0) {
                            InetAddress remoteAddress = c.getRemoteAddress();
                            int remotePort = c.getRemotePort();
                            // A null result from processRequest means no reply is sent.
                            msg = tcpDataReceiver.processRequest( msg, remoteAddress, remotePort );
                            if( msg != null ){
                                c.writeMessage( msg );
                            }// if( msg != null )

                        }                         
                        
                    }
                }catch (SocketTimeoutException e) {
                        // This catch must stay ahead of the IOException catch, because
                        // SocketTimeoutException is a subclass of it.
                        communicationLogger.log(Level.INFO,"Connection to the client has been lost. "
                                          +"Closing the connection",e);
                } catch (MessageReceiverException e) {
                        communicationLogger.log(Level.INFO,"Connection to the client has been lost. "
                                          +"Closing the connection");
                } catch( IOException e ){

                 if (c instanceof ChargingProxyTCPConnection) {
                	 communicationLogger.log(
                             Level.SEVERE,
                             "Response cannot be sent to client as it is down.");
 				}else{
	                 communicationLogger.log(
	                             Level.SEVERE,
	                             "Response cannot be sent to CGF as it is down."); 
 				}//else
                } finally {
                            // Whatever ended the loop, the key is unregistered if it still maps to
                            // this connection, and the socket closed if still open.
                            connectionsMap.remove(c.getRemoteKey(), c);
                            if( c.isConnected() )
                            c.close();
                }
            }//run()
        };//Thread t
        t.start();
    }    // accepted()

    /**
     * Intentionally empty, because the listener thread's finally removes the connection.
     */
    @Override
    public void notifyClose() {
    // the connection is removed from the map when its listener thread terminates
    }

    TcpConnection borrowObject() throws Exception {
        return (TcpConnection) pool.borrowObject();
    }

    void returnObject(TcpConnection connection) {
        try {
            pool.returnObject(connection);
        } catch (Exception e) {
            // A connection the pool refuses back is marked broken with brokenPipe if it is still
            // connected.
            if(connection.isConnected()) {
                connection.brokenPipe();
            }
            communicationLogger.log(Level.SEVERE,
                    "Connection cannot be returned to pool.", e);
        }
    }    
    
    public void setSoTimeout(final int soTimeout){
        // Receiver constructors start the listener at once, so this does not change a running
        // listener's timeout.
        this.soTimeout = soTimeout;
    }
    
}
