package cmg.protocols.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a client user agent that support acting as a client for
 * FTP (RFC 959) transactions. Make sure that you fully understand the
 * characteristics of the server you intend to use this program with since it
 * might well generate unforeseen operation.
 *
 * <b>Connection example</b>
 * We start by importing the Client class with <code>import cmg.protocols.ftp.*;</code>
 * <p>Then you will instantiate and configure the Client by doing something
 * like this:
 * <pre>
 * 	Client c = new Client(logger);
 * 	c.setHost("ftp.example");
 * </pre>
 * Once this is done, you may proceed with the connection opening:
 * <pre>
 * 	c.connect();
 * </pre>
 * If anything goes wrong an exception will be thrown - something you will
 * have to trap.
 * <p> Once you have a connection, you may start using it, for instance to login:
 * <pre>
 * 	c.login(user, password);
 * </pre>
 */
public class Client implements Serializable
{
  private static final long serialVersionUID = 2746355445057357235L;
  
  /**
   * Creates a client for the default port 21.
   */
  public Client(
    Logger parentLogger )
  {
    // Until setHost or connect(String) supplies a host, connect() uses "nop". The buffer size is
    // 409600 bytes.
    port = 21;
    host = "nop";
    user = "anonymous";
    password = "";
    bufferSize = 4096 * 100;
    isConnected = false;
    logger = parentLogger;
  }

  /**
   * Sets the port to connect to for command channel.
   */
  public void setPort(int newPort)
  {
    if( newPort != port )
      port = newPort;
  }

  /**
   * Gets the current port.
   */
  public int getPort()
  {
    return( port );
  }

  /**
   * Sets the buffer size used when transfering files.
   * Default is 409600 bytes.
   *
   * @param newSize Buffer size
   */
  public void setBufferSize(int newSize)
  {
    if( newSize != bufferSize )
      bufferSize = newSize;
  }

  /**
   * Gets the current buffer size.
   *
   * @return The buffer size
   */
  public int getBufferSize()
  {
    return( bufferSize );
  }

  /**
   * Sets the socket timeout in milliseconds.
   * Read's from the server will not block for more than the time specified.
   * A value of 0 means the timeout never occurs.
   */
  synchronized public void setTimeout(int newTimeout)
    throws SocketException
  {
    // A live socket gets the new timeout at once; otherwise connect applies it.
    if(newTimeout != timeout )
    {
      timeout = newTimeout;
      if( s != null )
        s.setSoTimeout(newTimeout);
    }
  }

  /**
   * Gets the current socket timeout value.
   * A value of 0 represents no timeout.
   */
  public int getTimeout()
  {
    return( timeout );
  }

  /**
   * Sets the host of the FTP server.
   */
  public void setHost(String newHost)
  {
    if( !newHost.equals( host ))
      host = newHost;
  }

  /**
   * Gets the current host of the FTP server.
   */
  public String getHost()
  {
    return( host );
  }

  /**
   * Sets the user login.
   */
  public void setUser(String newUser)
  {
    if( !newUser.equals( user ))
      user = newUser;
  }

  /**
   * Gets the current user login.
   */
  public String getUser()
  {
    return( user );
  }

  /**
   * Sets the password for the user to login.
   */
  public void setPassword(String newPassword)
  {
    if( !newPassword.equals( password ))
      password = newPassword;
  }

  /**
   * Gets the current password for user login.
   */
  public String getPassword()
  {
    return( password );
  }

  /**
   * Provides a socket connection to host server.
   * The connection uses the host and port fields.
   */
  synchronized public void connect()
    throws UnknownHostException, IOException
  {
    connect( host );
  }

  /**
   * Provides a socket connection to host server.
   * The connection uses the port field.
   *
   * @param hostName host to connect to
   */
  synchronized public void connect(String hostName)
    throws UnknownHostException, IOException
  {
    // Reconnecting drops the current session first.
    if( isConnected() )
      disconnect();

    setHost(hostName);
    s = new Socket();
    try
    {
    SocketAddress socketAddress = new InetSocketAddress( host, port );
    // 5 seconds to connect and to read, unless a timeout is set
    int time_out = 5 * 1000;
    // The 5 second connect limit always applies; timeout replaces only the read limit.
    s.connect( socketAddress, time_out );
    s.setSoTimeout( time_out );
    if( timeout > 0 )
      s.setSoTimeout(timeout);
    in = new BufferedReader(new InputStreamReader(s.getInputStream()));
    out = new OutputStreamWriter(s.getOutputStream());

    // The greeting is read before the flag is set, so a failed greeting leaves the client not
    // connected.
    readReply();
    isConnected = true;
    }
    catch( IOException e )
    {
      try
      {
        disconnect();
      }
      catch( IOException ignored )
      {
      }
      throw e;
    }
  }

  public boolean isConnected()
  {
    return( isConnected );
  }

  /**
   * Closes connection with server.
   */
  synchronized public void disconnect()
    throws IOException
  {
    // The flag is cleared first, so command() stops writing even if a close below throws.
    isConnected = false;
    if( in != null )
    {
      in.close();
      in = null;
    }
    if( out != null )
    {
      out.close();
      out = null;
    }
    if( s != null )
    {
      s.close();
      s = null;
    }
    in = null;
    out = null;
    s = null;
  }

  /**
   * Login to the server with the given username and password.
   */
  synchronized public void login(String userName, String pass)
    throws IOException, FtpException
  {
    login( userName, pass, "" );
  }

  synchronized private void login(String userName, String pass, String account)
    throws IOException, FtpException
  {
    user = userName;
    password = pass;
    command("USER " + userName);
    // A type 3 reply asks for the next login step. PASS follows USER, and ACCT follows PASS, which
    // here is sent with an empty account.
    if( getReply().getType() == 3 )
    {
      command("PASS " + pass);
      if( getReply().getType() == 3 )
        command("ACCT " + account);
    }
  }

  /**
   * Quits FTP session. Session cannot be used after this
   * command.
   */
  synchronized public void logout()
    throws IOException, FtpException
  {
    command("QUIT");
  }

  /**
   * Changed the remote working directory.
   *
   * @param dir directory to change to, ".." goes up one level
   */
  synchronized public void cd(String dir)
    throws IOException, FtpException
  {
    command( dir.equals("..") ? "CDUP" : "CWD " + dir );
  }

  /**
   * Changes the remote working directory with the XCWD command.
   *
   * @param dir directory to change to
   */
  synchronized public void lcd(String dir)
    throws IOException, FtpException
  {
    command("XCWD " + dir);
  }

  /**
   * Give the distant working directory.
   *
   * @return The PWDed directory
   */
  synchronized public String pwd()
    throws IOException, FtpException
  {
    command("PWD");
    // the directory is the quoted part of the reply
    String message = getReply().getMessage();
    // The message starts after the code, e.g. `"/pub" is current` gives "/pub". Without a closing
    // quote, substring throws.
    return( message.substring(1, message.indexOf('"', 1)));
  }

  /**
   * Switches type of transfer. The only values allowed are 'A' (ASCII) and 'I'
   * (Image, Binary Data). Defaults to ASCII.
   *
   * @param newType
   *          one of 'A' or 'I'
   */
  synchronized public void setType(char newType)
    throws IOException, FtpException
  {
    // Other characters are ignored; while disconnected only the field changes.
    if( newType == 'A' || newType == 'I')
    {
      if( type != newType )
        type = newType;
      if( isConnected() )
        command( "TYPE " + type );
    }
  }

  /**
   * Returns the current transfer type.
   *
   * @return Transfer type
   */
  synchronized public char getType()
  {
    return( type );
  }

  /**
   * Transfers a file to server.
   *
   * @param fileName local file, stored remotely under its own name
   */
  synchronized public void put(String fileName)
    throws IOException, FtpException
  {
    put(fileName, new File(fileName).getName(), false);
  }

  /**
   * Transfers a file to server.
   *
   * @param sourceFileName local file
   * @param destFileName remote file name
   */
  synchronized public void put(String sourceFileName, String destFileName)
    throws IOException, FtpException
  {
    // Only the last path element of the destination is sent, so any directory part is dropped.
    put( sourceFileName, new File(destFileName ).getName(), false );
  }

  /**
   * Transfers a file to server.
   *
   * @param sourceFileName local file
   * @param destFileName remote file name
   * @param restart whether the transfer is a restart
   */
  private synchronized void put(String sourceFileName, String destFileName, boolean restart)
    throws IOException, FtpException{
    // Kept in a field so closeConnection, which is not synchronized, can abort the transfer while
    // put holds the lock.
    ftp = new FtpPut(this, new File(sourceFileName), destFileName, restart);
    ftp.start();
  }

  /**
   * Changes name of a remote file.
   *
   * @param fromName current name
   * @param toName new name
   */
  synchronized public void rename(String fromName, String toName)
    throws IOException, FtpException
  {
    command("RNFR " + fromName);
    // Reached only if RNFR did not raise FtpException.
    command("RNTO " + toName);
  }

  /**
   * Deletes a remote file.
   *
   * @param fileName remote file
   */
  synchronized public void delete(String fileName)
    throws IOException, FtpException
  {
    command("DELE " + fileName);
  }

  /**
   * Creates a directory.
   *
   * @param dirName remote directory
   */
  synchronized public void mkdir(String dirName)
    throws IOException, FtpException
  {
    command("MKD " + dirName);
  }

  /**
   * Removes a directory.
   *
   * @param dirName remote directory
   */
  synchronized public void rmdir(String dirName)
    throws IOException, FtpException
  {
    command("RMD " + dirName);
  }

  /**
   * Returns the size of given file. Not all servers support SIZE, so a return
   * value of -1 is valid.
   *
   * @param fileName remote file
   * @return Size of file or -1 if not achievable.
   */
  synchronized public long size(String fileName)
    throws IOException, FtpException
  {
    command("SIZE " + fileName);
    try
    {
      // A failure reply throws FtpException from command; only a non-numeric success reply gives
      // -1.
      return( Long.parseLong(getReply().getMessage()));

    }
    catch( NumberFormatException ne )
    {
      return( -1L );
    }
  }

  public transient Ftp ftp;

  /**
   * Closes the connection of the Ftp transfer without closing the
   * connection of the Client.
   */
  public void closeConnection()
  {
    // The field is read once, so a concurrent change cannot slip in between the check and the
    // call.
    Ftp tempFtp = ftp;
    if( tempFtp != null )
      tempFtp.closeConnection();
  }

  /**
   * Returns the last FTP reply send from the server.
   */
  public Reply getReply()
  {
    return( reply );
  }

  /**
   * Sends a command to FTP server.
   *
   * @param cmd Command to issue.
   */
  synchronized public void command(String cmd)
    throws IOException, FtpException
  {
    if( cmd.startsWith("PASS") )
    {
      // ignore...
    }

    if( isConnected() )
    {
      out.write(cmd+"\r\n");
      out.flush();
      readReply();
    }
    else
      reply = new Reply( 530, "NOT Logged in." );

    int replyType = getReply().getType();
    // Types 4 and 5 are FTP's transient and permanent failures; the reply stays readable through
    // getReply.
    if( replyType == 4 || replyType == 5 )
      throw new FtpException( getReply().getMessage() );
  }

  /**
   * grab the approriate reply.
   *
   */
  public void readReply()
    throws IOException
  {
    // Lines before the final "ddd " line are kept whole, prefixes included. "230-Hi" then "230 OK"
    // gives code 230 and message "230-Hi\nOK".
    int code = 0;
    StringBuilder sb = new StringBuilder();
    while( true )
    {
      String line = in.readLine();
      if( line == null )
        throw new IOException("EOF while reading from socket");
      // the reply ends with a line holding a three digit code followed by a space
      if( line.length() > 3 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1)) && Character.isDigit(line.charAt(2)) && line.charAt(3) == ' ' )
      {
        code = Integer.parseInt( line.substring( 0, 3 ) );
        sb.append(line.substring(4));
        reply = new Reply(code, sb.toString());
        break;
      }
      sb.append(line);
      sb.append("\n");
    }

    // The check avoids building the message when FINER is off.
    if( logger.isLoggable( Level.FINER ) )
      logger.finer("Received message from Ftp server is: " + reply.toString());
  }

  /**
   * The transient fields are not serialized; a restored client has no socket, no logger and
   * isConnected false.
   */
  private int port, bufferSize, timeout;
  private String host, user, password;
  public transient Socket s;
  private transient BufferedReader in;
  private transient OutputStreamWriter out;
  public Reply reply;
  private char type = 'A';
  private transient boolean isConnected;
  private transient Logger logger;
}
