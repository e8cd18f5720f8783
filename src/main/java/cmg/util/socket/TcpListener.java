package cmg.util.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A TcpListener class which listens to a particular port and provides a
 * TcpConnection object of incoming connections.
 *
 */
public class TcpListener implements Runnable
{

    protected final ConnectionConsumer consumer;
    protected ServerSocket server;
    private final InetAddress bindAddress;
    protected final int port;
    protected final int backlog;
    boolean connected = false;
    protected final Logger logger;

    /**
     * Create a TcpListener listening on the specified port and reporting
     * connections to the specified ConnectionConsumer.
     *
     * @param port the port to listen on
     * @param consumer the object to report connections to
     * @param logger the logger to use, or null if you want to use the default
     * @throws java.io.IOException
     */
    public TcpListener(int port, ConnectionConsumer consumer, Logger logger)
            throws IOException
    {
        this(port, null, 10, consumer, logger);
    }

    /**
     * Create a TcpListener listening on the specified port on a specified bind
     * address and reporting connections to the specified ConnectionConsumer.
     *
     * @param port the port to listen on
     * @param bindAddress address which this TcpListener belongs to
     * @param consumer the object to report connections to
     * @param logger the logger to use, or null if you want to use the default
     */
    public TcpListener(int port, InetAddress bindAddress,
            ConnectionConsumer consumer, Logger logger) throws IOException
    {
        this(port, bindAddress, 10, consumer, logger);
    }

    /**
     * Create a TcpListener listening on the specified port on a specified bind
     * address and reporting connections to the specified ConnectionConsumer.
     *
     * @param port the port to listen on
     * @param bindAddress address which this TcpListener belongs to
     * @param backlog the maximum queue length. It is passed to
     * ServerSocket(int, int, InetAddress).
     * @param consumer the object to report connections to
     * @param logger the logger to use, or null if you want to use the default
     */
    public TcpListener(int port, InetAddress bindAddress, int backlog,
            ConnectionConsumer consumer, Logger logger) throws IOException
    {
        if (consumer == null)
        {
            throw new IllegalArgumentException("Connection Consumer must not "
                    + "be null");
        }
        this.port = port;
        this.bindAddress = bindAddress;
        this.backlog = backlog;
        this.consumer = consumer;
        this.logger = logger == null ? Logger.getAnonymousLogger() : logger;
        server = new ServerSocket(port, backlog, bindAddress);
        this.connected = true;
        this.logger.info("Started " + server);
    }

    /**
     * Bind this TcpListener to the port again after having closed it.
     */
    public void restart() throws IOException
    {
        server = new ServerSocket(port, backlog, bindAddress);
        this.connected = true;
        logger.fine("Restarted " + server);
    }

    /**
     * Close this TcpListener.
     */
    public void close() throws IOException
    {
        logger.fine("Closing " + server);
        this.connected = false;
        server.close();
    }

    /**
     * Run the TcpListener (this is called by the Thread class)
     */
    @Override
    public void run()
    {
        logger.fine("Running " + server);

        TcpConnection connection = null;
        try
        {
            while (true)
            {
                Socket socket = server.accept();
                connection = new TcpConnection(socket, logger);
                try
                {
                    consumer.accepted(connection);
                } catch (Throwable t)
                {
                    logger.log(Level.SEVERE, "Connection consumer threw exception", t);
                }
                connection = null;
            }
        } catch (IOException e)
        {
            if (connected)
            {
                logger.log(Level.SEVERE, "IO Exception on " + server, e);
            }
            if (connected)
            {
                try
                {
                    if (connection != null)
                    {
                        connection.close();
                    }
                    close();
                } catch (IOException e1)
                {
                    logger.log(Level.SEVERE, "TCP Listener could not be closed", e1);
                }
            }
        } finally
        {
            consumer.notifyClose();
        }
    }

    @Override
    public String toString()
    {
        return "TcpListener " + server;
    }
}
