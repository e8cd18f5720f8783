package cmg.util.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * A TcpConnection class used for sending and receiving data via a TCP
 * connection.
 *
 */
public class TcpConnection
{

    protected final Socket socket;
    protected InputStream in;
    protected OutputStream out;
    protected final Logger logger;
    private boolean isBrokenPipe = false;
    private boolean isConnected = true;

    /**
     * Create a TcpConnection and connect to a specified address and port
     * number.
     *
     * @param remoteAddr the address of the server to connect to
     * @param port the port of the server to connect to
     * @param logger the logger to use
     * @throws java.io.IOException
     */
    public TcpConnection(InetAddress remoteAddr, int port, Logger logger)
            throws IOException
    {

        this(new Socket(remoteAddr, port), logger);
    }

    /**
     * This constructor mainly used to specify local address.
     *
     * @param remoteAddr the address of the server to connect to
     * @param port the port of the server to connect to
     * @param localAddr null to use default local InetAddress
     * @param localPort -1 or 0 to use any free local port
     * @param logger the logger to use
     * @throws java.io.IOException
     */
    public TcpConnection(InetAddress remoteAddr, int port, InetAddress localAddr, int localPort, Logger logger)
            throws IOException
    {

        this(new Socket(remoteAddr, port, localAddr, localPort == -1 ? 0
                : localPort), logger);
    }

    /**
     * Create a TcpConnection using an existing socket
     *
     * @param socket a client socket which previously connected to a server
     * @param logger the logger to use
     * @throws java.io.IOException
     */
    public TcpConnection(Socket socket, Logger logger)
            throws IOException
    {

        this.logger = logger;
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public synchronized InetAddress getRemoteAddress()
    {
        return socket.getInetAddress();
    }

    public synchronized int getRemotePort()
    {
        if (isConnected())
        {
            return socket.getPort();
        }
        return -1;
    }

    public final synchronized boolean isConnected()
    {
        return isConnected;
    }

    protected final synchronized void brokenPipe()
    {
        if (!isBrokenPipe)
        {
            cleanup();
            isBrokenPipe = true;
        }
    }

    public synchronized void close()
    {
        logger.warning("Closing connection handler for " + toString());
        cleanup();
    }

    protected synchronized void cleanup()
    {
        if (isConnected)
        {
            isConnected = false;
            isBrokenPipe = true;
            try
            {
                socket.close();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Read into the given buffer, waiting until the buffer is filled.
     */
    public int readMessage(byte[] array, int offset, int length) throws IOException
    {
        int bytesRead = 0;
        int b = 42;
        while (bytesRead < length && b != 0)
        {
            try
            {
                b = in.read(array, offset + bytesRead, length - bytesRead);
            } catch (IOException e)
            {
                brokenPipe();
                throw e;
            }
            if (b == -1)
            {
                logger.info("Socket closed by other side: " + socket);
                brokenPipe();
                throw new IOException("Connection closed");
            }
            bytesRead += b;
        }
        return bytesRead;
    }

    /**
     * Read TCP message, which in this case is a 32-bit length declaring the
     * number of bytes in the message. The message will be attempted to be read
     * into the given buffer, but if this is too small, a new one will be
     * allocated to contain the whole thing.
     *
     * @param msg a buffer to read message into
     * @return message in buffer form
     * @throws IOException
     */
    public ByteBuffer readMessage(ByteBuffer msg) throws IOException
    {
        int bytesRead = readMessage(msg.array(), msg.arrayOffset(), 4);
        msg.position(bytesRead);
        int msgLen = msg.getInt(0);
        checkMessageLength(msgLen);
        ByteBuffer dst = msg;
        if (dst.remaining() < msgLen)
        {
            byte[] body = readBody(msgLen);
            dst = ByteBuffer.allocate((int) Math.min((long) msgLen + 1024, Integer.MAX_VALUE));
            dst.put(body);
            return dst;
        }
        dst.position(0);
        bytesRead = readMessage(dst.array(), dst.arrayOffset(), msgLen);
        dst.position(bytesRead);
        return dst;
    }

    private void checkMessageLength(int length) throws IOException
    {
        if (length < 0)
        {
            brokenPipe();
            throw new IOException("Invalid message length: " + length);
        }
    }

    private byte[] readBody(int length) throws IOException
    {
        checkMessageLength(length);
        byte[] msg = new byte[Math.min(length, 8192)];
        int total = 0;
        while (total < length)
        {
            if (total == msg.length)
            {
                msg = Arrays.copyOf(msg, (int) Math.min(length, 2L * msg.length));
            }
            int n = readMessage(msg, total, msg.length - total);
            if (n == 0)
            {
                break;
            }
            total += n;
        }
        return msg;
    }

    /**
     * Read a TCP message, which in this case has a 32-bit length declaring the
     * number of bytes in the message.
     */
    public byte[] readMessage() throws IOException
    {
        byte[] header = new byte[4];
        readMessage(header, 0, header.length);
        int length = ByteBuffer.wrap(header).getInt();
        return readBody(length);
    }

    protected boolean readDiameterMessage() throws IOException
    {
        // Get message length
        byte[] header = new byte[4];
        header[0] = 0;
        int bytesRead = 0;
        int b;
        while (bytesRead < 4)
        {
            b = in.read(header, bytesRead, 4 - bytesRead);
            if (b == -1)
            {
                logger.info("Socket closed by other side: " + socket);
                brokenPipe();
                return false;
            }
            bytesRead += b;
        }
        return true;
    }    

    @Override
    public String toString()
    {
        return "TcpConnection " + socket;
    }

    /**
     * Writes a message to the connection, prefixing it with its length in a
     * 32-bit integer.
     */
    public void writeMessage(byte[] message) throws IOException
    {
        byte[] len = new byte[4];
        ByteBuffer.wrap(len).putInt(message.length);
        try
        {
            out.write(len);
            out.write(message);
        } catch (IOException e)
        {
            brokenPipe();
            logger.info("Socket closed by other side: " + socket);
            throw e;
        }
    }

    /**
     * Writes a message via a ByteBuffer, prefixing it with its length in a
     * 32-bit integer. Message is taken from the start of the backing array,
     * remaining() bytes long.
     */
    public void writeMessage(ByteBuffer message) throws IOException
    {
        byte[] len = new byte[4];
        ByteBuffer.wrap(len).putInt(message.remaining());
        try
        {
            out.write(len);
            out.write(message.array(), 0, message.remaining());
        } catch (IOException e)
        {
            brokenPipe();
            logger.info("Socket closed by other side: " + socket);
            throw e;
        }
    }

    /**
     * Writes a message via several ByteBuffers, prefixing it with its total
     * length in a 32-bit integer. Each part is taken from the start of its
     * backing array, remaining() bytes long.
     */
    public void writeMessage(ByteBuffer[] message) throws IOException
    {
        byte[] len = new byte[4];
        int l = 0;
        for (ByteBuffer buf : message)
        {
            l += buf.remaining();
        }
        ByteBuffer.wrap(len).putInt(l);
        try
        {
            out.write(len);
            for (ByteBuffer buf : message)
            {
                out.write(buf.array(), 0, buf.remaining());
            }
        } catch (IOException e)
        {
            brokenPipe();
            logger.info("Socket closed by other side: " + socket);
            throw e;
        }
    }

    /**
     * Sends the whole message.
     */
    public void sendMessage(byte[] message) throws IOException
    {
        try
        {
            out.write(message);
        } catch (IOException e)
        {
            brokenPipe();
            logger.info("Socket closed by other side: " + socket);
            throw e;
        }
    }

    public String getHostName()
    {
        return socket.getInetAddress().getHostName();
    }

    /**
     * Waits for reception of one byte.
     */
    public int read() throws IOException
    {
        int b = 0;
        try
        {
            b = in.read();
        } catch (IOException e)
        {
            brokenPipe();
            throw e;
        }
        if (b == -1)
        {
            System.out.println("Socket closed by other side: " + socket);
            brokenPipe();
            throw new IOException("Connection closed");
        }
        return b;
    }

}
