/*
 * Runs one active-mode data transfer. start calls ftpInitialize, opens and announces a listening
 * socket, sends the transfer command and accepts the server's connection. It then calls ftpExecute
 * and reads the final reply. Its finally block calls closeFileStream and then ftpFinalize before
 * closing both sockets. closeConnection sets aborted and closes the data socket, so start sends
 * ABOR once ftpExecute returns.
 */
package cmg.protocols.ftp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *	Base Ftp transfer.
 */
public abstract class Ftp
{
  public Ftp( Client clnt, String command )
  {
    client = clnt;
    this.command = command;
  }

  public abstract void ftpInitialize()
      throws IOException, FtpException;

  public abstract void ftpFinalize()
      throws IOException, FtpException;

  public abstract void closeFileStream()
      throws IOException;

  public abstract void ftpExecute()
      throws IOException;

  public void start()
      throws FtpException, IOException
  {
    aborted = false;
    ServerSocket srvSock = null;
    try
    {
      ftpInitialize();
      srvSock = openConnection();
      client.command(command);
      socket = srvSock.accept();
      // A 10-second read timeout applies unless the client has a positive timeout of its own.
      socket.setSoTimeout(10000);
      if( client.getTimeout() > 0 )
        socket.setSoTimeout(client.getTimeout());
      ftpExecute();
      if( aborted )
        doAbort();
      // Reads the completion reply that follows the data; a reply of type 4 or 5 becomes an
      // FtpException.
      client.readReply();
      int replyType = client.getReply().getType();
      if( replyType == 4 || replyType == 5 )
        throw new FtpException( client.getReply().getMessage() );
    }
    catch( IOException ex )
    {
      throw ex;
    }
    catch( FtpException ex )
    {
      throw ex;
    }
    finally
    {
      // The file is closed before ftpFinalize and the sockets; an IOException from ftpFinalize is
      // held back until both sockets are closed.
      closeFileStream();
      // Now that files are closed, we can safely close the socket(s)
      IOException ioex = null;
      try
      {
        // return resources even if error occurs
        ftpFinalize();
      }
      catch( IOException ex )
      {
        ioex = ex;
      }
      if( socket != null )
        socket.close();
      if( srvSock != null )
        srvSock.close();
      if( ioex != null )
        throw ioex;
    }
  }

  /**
   * Opens a server socket on a free local port and announces it to the server with PORT, or with EPRT for an
   * IPv6 address.
   */
  public ServerSocket openConnection()
      throws IOException, FtpException
  {
    // Port 0 lets the system choose a free local port.
    ServerSocket serverSocket = new ServerSocket( 0 );
    boolean announced = false;
    try
    {
      serverSocket.setSoTimeout( 10000 );
      if( client.getTimeout() > 0 )
        serverSocket.setSoTimeout( client.getTimeout() );
      // Uses the control connection's local address, so connect() must have succeeded before any
      // transfer.
      String localAddress = client.s.getLocalAddress().getHostAddress();
      // PORT carries the port as two bytes, e.g. 50000 is sent as 195,80, after the address parts
      // with their dots turned into commas; EPRT sends "|2|address|port|".
      int localPort = serverSocket.getLocalPort();
      // an IPv6 address cannot be sent with PORT
      if( localAddress.indexOf( ':' ) != -1 )
        client.command( "EPRT |" + AF_IPV6 + '|' + localAddress + DEFAULT_EPRT_DELIMITER + localPort
            + DEFAULT_EPRT_DELIMITER );
      else
        client.command( "PORT " + localAddress.replace( '.', ',' ) + "," + ( ( localPort & 0xFF00 ) >> 8 ) + ","
            + ( localPort & 0xFF ) );
      announced = true;
    }
    finally
    {
      // The listening socket is closed only when the announcement failed; on success the caller
      // owns it.
      if( !announced )
        serverSocket.close();
    }
    return serverSocket;
  }

  public void closeConnection()
  {
    // The flag makes start send ABOR; errors while closing are ignored.
    aborted = true;
    try
    {
      if( socket != null )
        socket.close();
    }
    catch( Exception ex )
    {
    }
    socket = null;
  }

  public Client client;
  public Socket socket;
  private String command;
  public boolean aborted;
  private static final char DEFAULT_EPRT_DELIMITER = '|';
  private static final int AF_IPV6 = 2;

  /**
   * sends ABOR to the server when the transfer was aborted
   */
  private void doAbort()
      throws IOException
  {
    if( aborted )
    {
      try
      {
        client.command("ABOR");
      }
      catch( FtpException ftpex )
      {
      }
    }
  }
}
