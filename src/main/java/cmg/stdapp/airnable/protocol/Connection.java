package cmg.stdapp.airnable.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection implements a communication channel between two distributed
 * processes.  Output is synchronous, whereas input occurs in a thread which
 * runs the method Connection$Reader.run.  Method run calls the blocking
 * method Message.read.  When an input message becomes available, run calls
 * the method MessageDispatcher.handleMessage.
 *
 * Connection methods are three:
 *
 * (a) send(MessageContainer)
 *
 * This method is responsible for the output.  It writes the contained
 * message to the buffered output stream.
 *
 * (b) Connection.Reader.run
 *
 * This method is responsible for input.  It loops reading Messages and
 * passing them to the MessageDispatcher until the connection is stopped.
 *
 * (c) close
 *
 * This method stops the reader loop, closes the streams and the socket and
 * detaches the connection from the server.
 */
public class Connection implements ConnectionInterface
{
    private final MessageDispatcher m_messageDispatcher;
    private final Socket m_socket;
    private final Server m_server;
    private final Object m_id;
    /**
     * Set once, by close under the m_socket lock. The reader loop polls it between messages, and
     * it also decides whether reader exceptions get logged.
     */
    private boolean m_isStopped;
    private final OutputStream m_out;
    private final InputStream m_in;
    private final Thread m_readerThread;
    private final Logger myLogger;

// constructor

    /**
     * Connection constructor creates a new Connection, given a server, a
     * socket and a message dispatcher, attaches it to the server and starts
     * the reader thread.
     *
     */
    Connection(Server server, Object id, Socket socket,
               MessageDispatcher messageDispatcher,Logger myLog)
	throws ConnectionSetupException, IOException
    {
        myLogger= myLog;
        m_server = server;
	m_id = id;
        m_socket = socket; 
        m_messageDispatcher = messageDispatcher;
        m_isStopped = false;
        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("Creating the input and output streams from the socket in Connection");
        m_in = new BufferedInputStream(m_socket.getInputStream(), 4096);
        // Writes from send go through this 512-byte buffer. They reach the socket once the buffer
        // fills or the stream is flushed or closed.
        m_out = new BufferedOutputStream(m_socket.getOutputStream(), 512);
        // The thread is only created here. It is started after attach succeeds, so a refused
        // attach throws before any reader runs or any message is dispatched.
        m_readerThread= new Thread(new Reader(),
                                   m_server.getActivityName() + "/"
                                       + m_socket.toString() + "/Reader");
	boolean isAttached = m_server.attach(this);
	if (!isAttached) {
	  throw new ConnectionSetupException("Attach to internal server object failed: "
				       + m_socket.toString());
	}
        m_readerThread.start();
        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("Reader thread started");
    }

// Implementation of the ConnectionInterface

    /**
     *
     * The send method takes the message from the passed container and
     * writes it to the output stream.
     *
     * @param messageContainer the container providing the message to send
     */
    public void send(MessageContainer messageContainer)
    {
        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer("sending the message.");
        try {
            // Failures are logged and swallowed, so the caller cannot tell the message was lost. A
            // write error does not close the connection; only the reader does that.
            Message message= messageContainer.getMessage();
            message.write(m_out);
            if(myLogger.isLoggable(Level.FINER))
                myLogger.finer("Message successfully written");
        } catch (MapToMessageException mtme) {
            myLogger.warning("Failed to create message buffer: "
                +mtme.getMessage());
        } catch (IOException ie) {
            myLogger.warning("Failed to create message buffer: " + ie.getMessage());
        }
    }

    /**
     * getId returns the id passed at the Connection by the Server.
     * 
     * @return a unique identifier, assigned to the ConnectionInterface by the
     *         Server
     */
    public Object getId()
    {
        return m_id;
    }

// Nested inner class Reader

    /**
     * The Reader class is a Runnable responsible for reading and parsing
     * messages.  It is meant to be executed by the thread Connection$Reader
     * owned by the outer class, i.e. the Connection object. This method
     * loops until the connection is stopped, using the blocking method
     * Message.read to wait for new messages to arrive.  When a message
     * arrives, it is dispatched using a MessageDispatcher passed at
     * construction time.
     */
    private class Reader implements Runnable
    {
	public void run() {
            try {
                while (!m_isStopped) {
                    // Blocks until a whole message arrives. A null result is taken as the peer
                    // having ended the stream.
                    Message message = Message.read(m_in);
                    if(myLogger.isLoggable(Level.FINER)){
                        myLogger.finer("Message read from input stream is --"
                            + "-" + message);
                    }
                    if (message == null) {
                        Connection.this.close();
                        return;
                    }
                    // Dispatch runs on the reader thread, so nothing more is read from this
                    // connection until the handler returns.
                    m_messageDispatcher.handleMessage( Connection.this, message);
                }
            } catch (IOException ioe) {
                // After close() from another thread, closing m_in makes the blocked read throw.
                // m_isStopped then suppresses the log, and the close() below returns at once.
                if(!m_isStopped&&myLogger.isLoggable(Level.FINER))
                    myLogger.warning("Connection reader got IOException: "
                                  + ioe.toString());
                Connection.this.close();
            } catch (Exception e) {
                if(!m_isStopped&&myLogger.isLoggable(Level.FINER))
                    myLogger.warning("Connection reader got Exception: "
                                  + e.toString());
                Connection.this.close();
            }
	}

    }

// outer class (Connection) method

    /**
     * This method closes the socket and signals to the owning Server that the
     * connection with the specified Connection has terminated.
     */
    public void close()
    {
	// Test-and-set under the lock, so that when the reader and another thread close at the same
	// moment, only one of them runs the teardown and detach.
	synchronized (m_socket) {
	    if (m_isStopped) return;
	    m_isStopped = true;
	}

        // Closing the socket's input stream also closes the socket, which unblocks a reader
        // waiting in Message.read.
        try { m_in.close(); }
        catch (IOException e) {
	  myLogger.warning("Connection input stream closed with exception: "
                        + m_socket.toString() + ": " + e.toString());
	}

        try { m_out.close(); }
        catch (IOException e) {
	  myLogger.warning("Connection output stream closed with exception: "
                        + m_out.toString()+": " + e.toString());
	}

        try { m_socket.close(); }
        catch (IOException e) {
	  myLogger.warning("Connection socket closed with exception: "
                        + m_socket.toString()+": " + e.toString());
	}
	
	// Each close above logs its own failure and carries on, so detach is always reached by the
	// caller that passed the stop check.
	m_server.detach(this);
	if(myLogger.isLoggable(Level.FINER))
	    myLogger.finer("Connection has been closed: "
                      + m_socket.toString());
    }

}
