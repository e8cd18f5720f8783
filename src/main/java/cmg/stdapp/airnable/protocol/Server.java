package cmg.stdapp.airnable.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A server.
 * <p>
 * {@link Connection}'s refer to the server. The accept thread runs in the server.
 * <p>
 * <b>References:</b>
 * <ul>
 * <li>{@link ServerSocket#accept()}
 * </ul>
 * 
 */
public class Server
{    
    /**
     * Maximum number backlog of connections to a server.
     * <p>
     * Connection requests arriving when the queue is full will be refused.
     * @see java.net.ServerSocket
     * 
     */
    private static final int BACKLOG = 50;
    
    
    /**
     * Time for which to refuse connections in ms.
     * 
     */
    private static final long REFUSETIME = 10*1000;

    /**
     * Set to true only by close; once true, the accept loop ends and attach rejects every
     * connection.
     */
    private boolean m_isClosed;


    private int m_port;

    private final MessageDispatcher m_messageDispatcher;

    /**
     * Our TCP/IP server socket.
     * 
     */
    private final ServerSocket m_serverSocket;

    /**
     * Accept thread.
     * 
     */
    private final Thread m_acceptThread;
    
    
    /**
     * Map of connections, indexed by connection id.
     * <p>
     * Key: Connection id.
     * <p>
     * Value: Connection.
     * 
     */
    private final Map<Object,Object> m_connectionMap;
    
    /**
     * The next connection id. 
     */
    private static int c_nextConnectionId = 0;
  
    /**
     * A lock to protect the code that generates connection id.
     * 
     */
    private static final Object c_connectionIdLock = new Object();
    
    /**
     * Hosts which are allowed to connect. Connections from other hosts are refused.
     * If null, all hosts are accepted.
     */
    private final Set<InetAddress> m_hostSet;

    private final Logger myLogger;

    private final String m_activityName;
    
    /**
     * Returns next connection id.
     * 
     * @return next connection id.
     */
    private static Integer getNextConnectionId()
    {
        // The lock and counter are static, so ids are unique across all Server instances, not per
        // server.
        synchronized (c_connectionIdLock)
        {
            // Post-increment returns the current value and then advances: the first call gives 0,
            // the next 1. Past Integer.MAX_VALUE the int wraps to negative values.
            return Integer.valueOf(c_nextConnectionId++);
        }
    }
    
    /**
     * Creates a server.
     * 
     * 
     * @param activityName
     * @param port
     * @param messageDispatcher
     * @param hostSet       IP's will be refused unless they are specified in this set.
     * @throws IOException
     */
    public Server(String activityName, int port, InetAddress localAddress, MessageDispatcher messageDispatcher, Set<InetAddress> hostSet, Logger aLogger) throws IOException
    {
        myLogger = aLogger;
        if (myLogger.isLoggable(Level.FINER)){
        	myLogger.finer("Server constructor called.");
        }
        ServerSocket serverSocket;
        // With no local address the socket listens on all local addresses.
        if (null == localAddress)
        {
            serverSocket = new ServerSocket(port, BACKLOG);
        }
        else
        {
            serverSocket = new ServerSocket(port, BACKLOG, localAddress);
        }
        // The thread is created here but only started at the end of the constructor, after every
        // field is set.
        Thread acceptThread = new Thread(new Accept(), activityName+"/ServerSocket:"+port);
        

        m_activityName           = activityName;
        m_isClosed               = false;
        m_port                   = port;
        m_messageDispatcher      = messageDispatcher;
        m_serverSocket           = serverSocket;
        m_acceptThread           = acceptThread;
        // Every read and write of this HashMap is synchronized on the map itself.
        m_connectionMap          = new HashMap<Object,Object>(200);
        // Stored as given; null means connections from every host are accepted.
        m_hostSet                = hostSet;
        
        if (myLogger.isLoggable(Level.FINER)){
        	myLogger.finer("Accept thread started.");
        }
        // Starting last ensures Accept.run sees all fields assigned.
        m_acceptThread.start();
    }

    /**
     * Finds the connection with id "id".
     * <p>
     * <b>Thread Safe:</b> Yes.
     * <p>
     * @param id the connection id.
     * @return the Connection or null if there is no connection with an id matching 'id'.
     *
     */
    public Connection getConnection(Object id)
    {
        Connection connection;
        synchronized(m_connectionMap)
        {
            connection = (Connection)m_connectionMap.get(id);
        }
        return connection;
    }

    /**
     * Returns the activity name.
     * <p>
     * 
     * @return the activity name.
     */
    String getActivityName()
    {
        return m_activityName;
    }
    
    /**
     * Closes the server: cancels the accept thread, closing all child connection threads and connections.
     * <p>
     * References:
     * <ul>
     * <li>{@link ServerSocket#close()}.
     * <li>{@link ConnectionInterface#close()}.
     * <li>{@link java.lang.Thread#join()}.
     * </ul>
     * 
     */
    public void close()
    {
    	if (myLogger.isLoggable(Level.FINER)){
    		myLogger.finer("Closing the server.");
    	}
        try
        {
            // Must be set before the socket is closed, so the accept thread, woken by the
            // resulting exception, sees it and leaves its loop.
            m_isClosed = true;

            // First close the server socket. This will throw a SocketException where the accept thread
            // blocks at the accept. The next thing it does is check m_isClosed which is true and then terminates.
            try
            {
                m_serverSocket.close();
            }
            catch (IOException ioe)
            {
            	myLogger.severe(m_activityName+"ServerSocket/"+m_port+" Close failed: "+ioe.toString());
            }

            // Close all connections.
            if (myLogger.isLoggable(Level.FINER)){
            	myLogger.finer("Server Socket closed. Now closing the connections.");
            }
            ConnectionInterface[] connections;
            synchronized(m_connectionMap)
            {
                // Copy under the lock and close outside it, so the map lock is not held while each
                // connection closes.
                connections = m_connectionMap.values().toArray(new ConnectionInterface[m_connectionMap.size()]);
            }
            for (int i=0; i<connections.length; i++)
            {
                connections[i].close();
            }
            int noAttachedConnections;
            synchronized(m_connectionMap)
            {
                // Anything still attached after every close was called is reported as a failure.
                noAttachedConnections = m_connectionMap.size();
            }
            if (0 < noAttachedConnections)
            {
            	myLogger.severe(m_activityName+": Failed to close "+noAttachedConnections+" connections.");
            }

            // Wait for the accept thread to finish.
            try
            {
                // An interrupt only ends this wait early; close then finishes normally.
                m_acceptThread.join();
            }
            catch (InterruptedException ie)
            {
                // Take no action if interrupted.
            }
            if (myLogger.isLoggable(Level.FINER)){
            	myLogger.finer("Connections closed.");
            }
        }
        catch (Exception e)
        {
        	// Any failure is logged here, so close never throws.
        	myLogger.log(Level.WARNING, m_activityName+": Failed to close", e);
        }
    }


    /**
     * Attaches a connection to the connection list.
     * <p>
     * Can be called concurrently.
     * <p>
     * The connection will be rejected if the server has been closed. The input parameter,
     * 'connection', will in this case not be added to the connection list. It is also rejected
     * if a connection with the same id is already attached.
     * <p>
     * @param connection the connection to attach. 
     * 
     * @return false if the connection was not attached. True otherwise.
     *
     */
    boolean attach(ConnectionInterface connection)
    {
        // A closed server accepts no new connections, even ones whose ids are free.
        if (m_isClosed) {return false;}  // early return if the server has been closed.

        Object id = connection.getId();
        synchronized(m_connectionMap)
        {
            // Put, then restore on a clash, so the first connection attached under an id keeps it
            // and only one map call is needed when the id is free.
            Object oldValue = m_connectionMap.put(id, connection);
            if (null != oldValue)
            {
                m_connectionMap.put(id, oldValue);  // restore the previously attached connection.
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Detaches a connection from the connection list.
     * <p>
     * Can be called concurrently.
     * <p>
     * 
     * @param connection the connection to be detached.
     * @return true if the connection was detached, false otherwise. The test for success is value == connection. 
     *
     */
    boolean detach(ConnectionInterface connection)
    {
        Object id = connection.getId();
        synchronized(m_connectionMap)
        {
            // Removes only this exact instance; a different connection registered under the same
            // id is put back.
            Object value = m_connectionMap.remove(id);
            if (value == connection)
            {
                return true;
            }
            else
            {
                if (null != value)  // only relevant to reput the value into the map if we have removed something.
                {
                    m_connectionMap.put(id, value);  // another connection was removed, so put it back.
                }
                return false;
            }
        }
    }

    /**
     * A runnable for accepting connection from clients.
     * <p>
     * 
     */
    private class Accept implements Runnable
    {
        /**
         * Accept runnable.
         * <p>
         * Connections from hosts not in the host table are handed to a {@link ConnectionRefuse},
         * all others get a {@link Connection}. Gives up after more than 10 failed accepts in a row.
         * 
         */
        @Override
        public void run()
        {
        	if (myLogger.isLoggable(Level.FINER)){
        		myLogger.finer("In the run method of Accept.");
        	}

            String name = Thread.currentThread().getName();

            // Counts consecutive failed accepts; any successful accept resets it to 0.
            int failedAccept = 0;

            IOException failedAcceptIOException = null;

            while (! m_isClosed)
            {
                // Allows up to 11 failures in a row: after the 11th, failedAccept is 11 and the
                // loop aborts.
                if (failedAccept <= 10)
                {
                	if (myLogger.isLoggable(Level.FINER)){
                		myLogger.finer("Server waiting for host to connect.");
                	}
                    // Wait for a connection.
                    Socket socket;
                    try
                    {
                        socket = m_serverSocket.accept();
                    }
                    catch (IOException ioe)
                    {
                        // After close, the accept fails here and the loop test ends the thread.
                        failedAcceptIOException = ioe;
                        failedAccept++;
                        myLogger.warning(name+" failed: "+ioe.toString());
                        continue;
                    }
                    failedAccept = 0;
                    
                    // Create a connection.
                    InetAddress remoteInetAddress = socket.getInetAddress();
                    
                    // Ids are used up even by connections that are refused.
                    Object id = getNextConnectionId();

                    // Refuse connections from hosts which are not in the host table.
                    if ((null != m_hostSet) && ! m_hostSet.contains(remoteInetAddress)) 
                    {
                    	if (myLogger.isLoggable(Level.FINER)){
                    		myLogger.finer(remoteInetAddress+" Host made a connection. But the entry is not specified in the host table. So refusing the connection.");
                    	}
                        try 
                        {
                            // The object is not kept here; it is given the server, its id and
                            // REFUSETIME of 10000 ms.
                            new ConnectionRefuse(Server.this, id, socket,REFUSETIME);
                        }
                        catch (Exception e) 
                        {
                        	if (myLogger.isLoggable(Level.FINER)){
                        		myLogger.finer(name+" Connection refused: and error is:"+e.toString());
        					}
        				}
        			}
                    else
                    {
                        try
                        {
                            // The object is not kept here. If construction fails, the error is
                            // logged and the loop goes on to the next accept.
                            new Connection(Server.this, id, socket, m_messageDispatcher, myLogger);
                            if (myLogger.isLoggable(Level.FINER)){
                            	myLogger.finer(name+" Connection successful: "+socket.toString());
                            }
                        }
                        catch (IOException e)
                        { 
                         myLogger.severe(Thread.currentThread().getName()+" Connection failed: "+e.toString());
                        }
                        catch (Exception e1)
                        {
                         myLogger.severe("Connection failed in "+Thread.currentThread().getName()+" due to :-"+e1.toString());
                        }
                    }
                }
                else
                {
                   myLogger.severe(name+" accept failed more than 10 times in a row. Aborting."+failedAcceptIOException);
                    // Only the accept thread stops; m_isClosed stays false until close is called.
                    break;
                }
            }
        }
    }
}
