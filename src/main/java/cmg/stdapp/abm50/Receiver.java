/*
 * A single thread reads from many ABM socket channels through one NIO selector. Other threads
 * queue channels with registerChannel and wake the selector, and the run loop registers them on
 * its own thread between select calls. Each readable channel's bytes are copied into a new array
 * and passed to the attached connection's handleResponse. Channels that reach end of stream or
 * fail are closed and their keys cancelled. stopRunning ends the loop once the current select
 * returns.
 */
package cmg.stdapp.abm50;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.Channel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Receiver extends Thread {

  /**
   * Volatile so that a stopRunning call from another thread is seen by the run loop.
   */
  private volatile boolean shouldRun;
  /**
   * Channels waiting for registration, shared between the registering threads and this thread and
   * guarded by the map's own monitor.
   */
  private final Map<Channel, AbmConnection> newChannels = new HashMap<Channel, AbmConnection>();
  private Selector selector;
  private final Logger logger;

  /**
   * Constructor
   * 
   * @param name name of the thread
   * @param parentLogger logger to use
   */
  public Receiver(String name, Logger parentLogger) {

    super(name);
    logger = parentLogger;
    shouldRun = true;

    try {

      selector = Selector.open();
    } catch (IOException e) {

      logger.severe("#ABM Receiver: problem with opening the Selector.");
    }
  }

  /**
   * Register a channel which should be attended
   * 
   * @param channel the channel to register
   * @param attachment the channel has
   */
  public void registerChannel(Channel channel, AbmConnection attachment) {

    synchronized (newChannels) {
      newChannels.put(channel, attachment);
    }
  }
  
  /**
   * Perform the registration of the actual channel
   */
  public void performRegistration() {

    synchronized (newChannels) {
      Iterator<Channel> channelIterator = newChannels.keySet().iterator();
      while (channelIterator.hasNext()) {
        SelectableChannel channel = (SelectableChannel) channelIterator.next();
        try {
          // The key carries the owning connection, which run reads back to route incoming bytes.
          SelectionKey acceptKey = channel.register(selector, SelectionKey.OP_READ);
          acceptKey.attach(newChannels.get(channel));
        } catch (ClosedChannelException e) {
          logger.severe("Channel found closed while trying registration. Reason:"+e.getMessage());
        } finally {
          // Removed in finally, so a channel found closed is dropped instead of retried on every
          // pass.
          channelIterator.remove();
        }
      }
    }
  }
  
  public Selector getSelector() {

    return selector;
  }

  public void stopRunning() {
    
    shouldRun = false;
  }
  
  @Override
  public void run() {

    // One direct buffer is reused for every read, so a single read takes at most 10000 bytes and
    // any remainder is left for a later select.
    ByteBuffer READ_BUFFER = ByteBuffer.allocateDirect(10000);
    while (shouldRun) {
      int val = 0;
      try {
        // Select the active sockets
        val = selector.select(10000);
      } catch (IOException e) {
        logger.severe("Receiver failed to select - " + e.getMessage());
      }

      synchronized (newChannels) {
        if (!newChannels.isEmpty()) {
          performRegistration();
        }
      }
      // If data available on any channel do operation return the amount
      if (val > 0) {
        Set<SelectionKey> readyKeys = selector.selectedKeys();
        Iterator<SelectionKey> it = readyKeys.iterator();
        while (it.hasNext()) {
          SelectionKey key = it.next();
          // The selector never clears its selected set itself, so a key left in it would be
          // handled again on the next pass.
          it.remove();
          if (!key.isValid()) {
            closeAndCancel(key);
            continue;
          }

          AbmConnection abmConnection = (AbmConnection) key.attachment();
          SocketChannel socket = (SocketChannel) key.channel();
          READ_BUFFER.clear();

          try {
            if (key.isReadable()) {
              int nBytes = socket.read(READ_BUFFER);
              // A result of -1 means the peer closed the stream, and 0 is treated the same way.
              if (nBytes > 0) {
                byte[] message = new byte[nBytes];
                // Rewind rather than flip: the copy starts at 0 and its length is already nBytes,
                // so 42 bytes read means positions 0 to 41 are copied.
                READ_BUFFER.rewind();
                READ_BUFFER.get(message, 0, nBytes);
                
                abmConnection.handleResponse(message);
              } else {
                
                closeAndCancel(key);
              }
            }
          } catch (ClosedChannelException cce) {
            closeAndCancel(key);
            logger.finer("The channel was found unexpectedly closed when trying to read. " + cce);
          } catch (IOException ioE) {
            if (logger.isLoggable(Level.SEVERE)) {
              logger.severe("Disconnected from remote system." + ioE.getMessage());
            }
            closeAndCancel(key);
            // Only an IOException is reported back to the connection; the other failures are only
            // closed and logged.
            abmConnection.channelReadingError(ioE);
          } catch (CancelledKeyException cke) {
            closeAndCancel(key);
            logger.finer("The channel key was found cancelled. " + cke);
          } catch (Exception e) {
            closeAndCancel(key);
            logger.severe(getName() + ". Receiver caught an unpredictable exception. Recovering. "
                + e.getMessage() + " " + e.getClass().getName());
          }
        }
      }
    }
  }

  /**
   * Closes and cancels the selection key
   * 
   * @param key the selection key
   */
  private void closeAndCancel(SelectionKey key) {

    if (key.channel().isOpen()) {
      try {
        key.channel().close();
      } catch (IOException ioe) {
        /*
         * ignored
         */
      }
    }
    key.cancel();
  }
}
