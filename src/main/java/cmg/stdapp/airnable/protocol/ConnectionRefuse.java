package cmg.stdapp.airnable.protocol;

import java.io.IOException;
import java.net.Socket;

/**
 * The ConnectionRefuse servant is attached to the Server and closes the
 * socket after the hold time has passed or when its close() method is
 * called.
 *
 */
class ConnectionRefuse implements ConnectionInterface
{
    Server m_server;
    Socket m_socket;
    long m_holdTime;
    Object m_id;
    Thread m_thread;
    boolean m_closed;

    /**
     * ConnectionRefuse constructor, gets passed a server, a socket and a
     * delay.  
     * 
     * @param server
     *            The reference to the server handling the socket
     * @param id
     *            A unique identifier of this connection
     * @param socket
     *            The socket which is handled
     * @param holdTime
     *            Time to wait before closing
     */
    ConnectionRefuse(Server server, Object id, Socket socket, long holdTime)
    {
	if (socket == null) throw new NullPointerException("socket == null");
	if (holdTime < 0) throw new IllegalArgumentException("holdTime < 0");

	m_server = server;
	m_socket = socket;
	m_holdTime = holdTime;
	m_id = id;
	m_thread = new Thread(new Run(),
			      server.getActivityName()
			      + "/ConnectionRefuse: "
			      + m_socket.toString());
	m_server.attach(this);
	m_thread.start();
    }

// inner class Run

    private class Run implements Runnable
    {
	public void run() {
	    // A hold time of 0 closes at once. wait releases this monitor, so close() can take it and
	    // cut the hold short. An interrupt or spurious wake-up also ends the hold early; the
	    // socket is closed either way.
	    synchronized (m_socket) {
		if (m_holdTime > 0 && !m_closed) {
		    try {
			m_socket.wait(m_holdTime);
		    } catch (InterruptedException ie) {
		    }
		}
		m_server.detach(ConnectionRefuse.this);

		try {
		    m_socket.close();
		} catch (IOException ioe) {
		} catch (Exception e) {
		}
	    }
	}
    }
// definitions from the ConnectionInterface

    /**
     * getId returns the id passed at the ConnectionRefuse by the Server.
     * 
     * @return a unique identifier, assigned to the ConnectionInterface by the
     *         Server
     */
    public Object getId()
    {
	return m_id;
    }

    /**
     * close closes the ConnectionRefuse by notifying the socket and then
     * joins the run thread of the ConnectionRefuse if it has not terminated
     * already.
     */
    public void close()
    {
	// A notify sent before the run thread is waiting is not remembered, so m_closed records the
	// request and the run thread then skips the hold.
	synchronized (m_socket) {
	    m_closed = true;
	    m_socket.notifyAll();
	}

	try {
	    m_thread.join();
	} catch (InterruptedException e) {
	} catch (Exception e) {
	}
    }

}
