package cmg.protocols.parlay;

import cmg.runtime.engine.activity.ActivitySetupException;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class should be run as a separate thread. It will serve incoming
 * connections with the IOR string for the Parlay framework.
 */
public class IORBySocketServer extends Thread {
  private final ServerSocket listen_socket;
  private final int port;
  private final String ior;

  private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
  private final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

  /**
   * Creates an IOR-by-Socket server that delivers a given IOR string.
   * 
   * @param port
   *          Socket port number on which an incoming connection request from a
   *          client will wait for and serve the client
   * @param ior
   *          IOR string to deliver
   * @throws ActivitySetupException
   */
  public IORBySocketServer(int port, String ior) throws ActivitySetupException {
    setName("IORBySocketServer");
    this.port = port;
    this.ior = ior;
    // Binding here, before the thread starts, turns a busy or refused port into an
    // ActivitySetupException for the caller.
    try {
      listen_socket = new ServerSocket(port);
    } catch (IOException e) {
      myLogger.log(Level.SEVERE, "Unable to start the IOR-by-Socket server", e);
      throw new ActivitySetupException("Unable to start the IOR-by-Socket server : " + e);
    }
  }

  /**
   * Starts the IOR-by-Socket server in a new Thread. Let the Thread wait in an
   * infinite loop of receiving incoming connection requests and serves each
   * request with a {@link SocketConnection}.
   * 
   * @see cmg.protocols.parlay.SocketConnection
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {
    try {
      if (myLogger.isLoggable(Level.FINER)) {
        myLogger.finer("IOR by SocketServer started at port " + port + ".");
      }
      // The loop ends only through an exception. stopServer closes the socket, which makes accept
      // throw SocketException, and that exception ends run silently.
      while (true) {
        // Get a socket connection
        if (listen_socket != null) {
          // SocketConnection starts its own thread, so a slow client never blocks further accepts.
          Socket socket = listen_socket.accept();
          // Pass socket to separate thread to dispatch the request
          new SocketConnection(socket, ior, myLogger);
        }
      }
    } catch (SocketException ss) {
    } catch (IOException e) {
      // Any other I/O error also ends the server. It is printed to stderr, not logged.
      System.err.println(e);
    }
  }

  /**
   * Stops the IOR-by-Socket server which stops the main thread run loop.
   */
  public void stopServer() {
    // Close errors are ignored, so stopping the server never throws.
    try {
      if (listen_socket != null) {
        listen_socket.close();
        if (myLogger.isLoggable(Level.FINER)) {
          myLogger.finer("IOR by SocketServer stopped!");
        }
      }
    } catch (IOException e) {
    }
  }
}
