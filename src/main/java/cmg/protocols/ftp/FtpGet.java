package cmg.protocols.ftp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An FTP client that fetches files: it lists a remote directory, downloads files in binary and
 * deletes them. Data connections are passive. Each method answers whether the server accepted the
 * command; a broken connection is an IOException.
 */
public class FtpGet
{
  /**
   * @param timeout the connect and read timeout in milliseconds, 0 for none
   * @param useNewLineInData true to end commands with LF alone instead of CRLF
   */
  public FtpGet( int timeout, boolean useNewLineInData, Logger logger )
  {
    this.timeout = timeout;
    this.lineEnd = useNewLineInData ? "\n" : "\r\n";
    this.logger = logger;
  }

  public boolean connect( String host, int port ) throws UnknownHostException, IOException
  {
    disconnect();
    socket = open( host, port );
    in = new BufferedReader( new InputStreamReader( socket.getInputStream(), "ISO-8859-1" ) );
    out = new OutputStreamWriter( socket.getOutputStream(), "ISO-8859-1" );
    return readReply().getType() == 2;
  }

  public boolean login( String user, String password ) throws IOException
  {
    Reply reply = command( "USER " + user );
    if( reply.getType() == 3 )
      reply = command( "PASS " + password );
    loggedIn = reply.getType() == 2 && command( "TYPE I" ).getType() == 2;
    return loggedIn;
  }

  public boolean isLoggedIn()
  {
    return loggedIn && socket != null && !socket.isClosed();
  }

  public boolean changeDirectory( String dir ) throws IOException
  {
    return command( "CWD " + dir ).getType() == 2;
  }

  /**
   * @return the names that the server lists for the directory, one a line
   */
  public String listFiles( String dir ) throws IOException
  {
    ByteArrayOutputStream names = new ByteArrayOutputStream();
    if( !transfer( "NLST " + dir, names ) )
      throw new IOException( "Listing of " + dir + " failed: " + reply );
    return names.toString( "ISO-8859-1" ).trim();
  }

  public boolean downloadFile( String remoteName, String localName ) throws IOException
  {
    OutputStream file = new FileOutputStream( localName );
    try
    {
      return transfer( "RETR " + remoteName, file );
    }
    finally
    {
      file.close();
    }
  }

  public boolean deleteFile( String remoteName ) throws IOException
  {
    return command( "DELE " + remoteName ).getType() == 2;
  }

  public void logout() throws IOException
  {
    if( isLoggedIn() )
      command( "QUIT" );
    loggedIn = false;
  }

  public void disconnect()
  {
    loggedIn = false;
    if( socket != null )
    {
      try
      {
        socket.close();
      }
      catch( IOException e )
      {
        logger.log( Level.FINER, "Closing the FTP connection failed", e );
      }
      socket = null;
    }
  }

  /**
   * @return the address of the server, or an empty string when not connected
   */
  public String getRemoteAddress()
  {
    return socket == null ? "" : socket.getInetAddress().getHostAddress();
  }

  private boolean transfer( String cmd, OutputStream target ) throws IOException
  {
    Reply pasv = command( "PASV" );
    if( pasv.getType() != 2 )
      return false;
    // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
    String text = pasv.getMessage();
    String[] fields = text.substring( text.indexOf( '(' ) + 1, text.indexOf( ')' ) ).split( "," );
    int port = Integer.parseInt( fields[4].trim() ) * 256 + Integer.parseInt( fields[5].trim() );
    Socket data = open( socket.getInetAddress().getHostAddress(), port );
    try
    {
      if( command( cmd ).getType() != 1 )
        return false;
      InputStream is = data.getInputStream();
      byte[] buffer = new byte[8192];
      for( int n = is.read( buffer ); n != -1; n = is.read( buffer ) )
        target.write( buffer, 0, n );
    }
    finally
    {
      data.close();
    }
    return readReply().getType() == 2;
  }

  private Socket open( String host, int port ) throws IOException
  {
    Socket s = new Socket();
    s.connect( new InetSocketAddress( host, port ), timeout );
    s.setSoTimeout( timeout );
    return s;
  }

  private Reply command( String cmd ) throws IOException
  {
    if( socket == null )
      throw new IOException( "Not connected" );
    out.write( cmd + lineEnd );
    out.flush();
    return readReply();
  }

  /** Reads a reply; a reply of several lines ends with the line "ddd text". */
  private Reply readReply() throws IOException
  {
    StringBuilder text = new StringBuilder();
    while( true )
    {
      String line = in.readLine();
      if( line == null )
        throw new IOException( "Connection closed by the FTP server" );
      if( line.length() > 3 && line.substring( 0, 3 ).matches( "\\d{3}" ) && line.charAt( 3 ) == ' ' )
      {
        text.append( line.substring( 4 ) );
        reply = new Reply( Integer.parseInt( line.substring( 0, 3 ) ), text.toString() );
        if( logger.isLoggable( Level.FINER ) )
          logger.finer( "Received message from Ftp server is: " + reply );
        return reply;
      }
      text.append( line ).append( '\n' );
    }
  }

  private final int timeout;
  private final String lineEnd;
  private final Logger logger;
  private Socket socket;
  private BufferedReader in;
  private Writer out;
  private Reply reply;
  private boolean loggedIn;
}
