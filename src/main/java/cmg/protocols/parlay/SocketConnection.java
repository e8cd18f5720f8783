package cmg.protocols.parlay;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will serve the client with the provided IOR string every time a
 * request is received.
 */
class SocketConnection extends Thread {
  /**
   * Serves exactly one client: it writes the IOR and a newline, then closes the socket.
   */
  private final Socket socket;
  private DataOutputStream out;
  private final String ior;
  private final Logger myLogger;

  /**
   * Creates a SocketConnection that prepares a response containing the IOR
   * string.
   * 
   * @param socket
   *          Socket to be used for the response
   * @param ior
   *          IOR string to be delivered
   * @param logger
   *          The logger to be used by this handler
   */
  public SocketConnection(Socket socket, String ior, Logger logger) {
    myLogger = logger;
    setName("IOR delivery thread");
    this.socket = socket;
    this.ior = ior;
    // The thread is started only if the output stream was obtained. Otherwise the socket is closed
    // and no thread runs.
    try {
      out = new DataOutputStream(socket.getOutputStream());
    } catch (IOException e) {
      try {
        socket.close();
      } catch (IOException e2) {
      }
      return;
    }
    start();
  }

  /**
   * Method invoked when thread is running to handle the request
   * 
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {
    try {
      if (myLogger.isLoggable(Level.FINER)) {
        myLogger.finer("Serving IOR string to " + socket.getInetAddress() + ":" + socket.getPort());
      }
      // writeBytes keeps only the low byte of each char, so the IOR must consist of single-byte
      // characters.
      out.writeBytes(ior + '\n');
    } catch (IOException e) {
      myLogger.log(Level.SEVERE, "Unable to serve IOR string", e);
    }
    // The socket is closed whether or not the write succeeded.
    try {
      socket.close();
    } catch (IOException e) {
      myLogger.log(Level.SEVERE, "Exception while closing IOR serving socket", e);
    }
  }
}
