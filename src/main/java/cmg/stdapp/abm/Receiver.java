/*
 * Runs one thread that waits on an NIO Selector for readable socket channels and hands each chunk
 * read to a ResponseProcessor thread, which it starts. Other threads queue channels through
 * registerChannel, and the selector thread registers them for reads between selects, attaching
 * each channel's AbmConnection to its key. On end of stream, a closed or cancelled channel, or any
 * failure, the key's channel is closed and the key cancelled. stopRunning ends both loops, but
 * this loop only exits after the current select returns.
 */
package cmg.stdapp.abm;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.MessageProcessor;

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

/**
 * Receiver is responsible for receiving data and putting it to its ResponseProcessor.
 */
public class Receiver extends Thread {
    private volatile boolean shouldRun;
    /**
     * Channels waiting to be registered. It is guarded by its own monitor because registerChannel
     * runs on other threads while the selector thread drains it.
     */
    private final Map<Channel,AbmConnection> newChannels = new HashMap<Channel, AbmConnection>();
    private Selector selector;
    private final Logger logger;
    private final ResponseProcessor responseProcessor;

    public Receiver(final String receiverName, final Logger parentLogger, final MessageProcessor messageProcessor) {
        super(receiverName);
        logger = parentLogger;
        shouldRun = true;
        // Create the responseProcessor here.
        responseProcessor = new ResponseProcessor(parentLogger, messageProcessor);

        try {
            selector = Selector.open();
        }	catch (IOException e) {
            logger.severe("ABM Receiver: problem with opening the Selector.");
        }
    }

    /**
     * Only records the channel. SelectableChannel.register blocks while another thread is inside
     * select on the same selector, so the selector thread does the registration after its next
     * select returns, which can take up to 10 seconds.
     */
    public void registerChannel(final Channel channel, final AbmConnection attachment) {
        synchronized (newChannels) {
            newChannels.put(channel, attachment);
        }
    }

    /**
     * Registers each pending channel for OP_READ and attaches its AbmConnection. The entry is
     * removed in finally, so a channel found closed is dropped rather than retried. run calls this
     * while already holding the monitor, which is reentrant.
     */
    public void performRegistration() {
        synchronized (newChannels) {
            final Iterator<Channel> channelIterator = newChannels.keySet().iterator();
            while (channelIterator.hasNext()) {
                final SelectableChannel channel = (SelectableChannel) channelIterator.next();
                try {
                    final SelectionKey acceptKey = channel.register(selector, SelectionKey.OP_READ);
                    acceptKey.attach(newChannels.get(channel));
                } catch (ClosedChannelException e) {
                    logger.severe("Channel found closed while trying registration. Reason:" + e.getMessage());
                } finally {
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
        responseProcessor.stopRunning();
    }

    @Override
    public void run() {
        responseProcessor.start();
        // One 10000-byte direct buffer is reused for every key, so a single read yields at most
        // 10000 bytes. The bytes are copied out before the buffer is cleared for the next key.
        final ByteBuffer readBuffer = ByteBuffer.allocateDirect(10000);
        while(shouldRun) {
            int val = 0;
            try {
                // The timeout wakes the loop at least every 10 seconds, so shouldRun and pending
                // registrations are checked even without traffic. After an IOException, val stays
                // 0 and no keys are handled.
                val = selector.select(10000);
            }
            catch (IOException e) {
                logger.severe("Receiver failed to select - " + e.getMessage());
            }
            synchronized (newChannels) {
                if (!newChannels.isEmpty()) {
                    performRegistration();
                }
            }
            if (val > 0) {
                final Set<SelectionKey> readyKeys = selector.selectedKeys();
                final Iterator<SelectionKey> it = readyKeys.iterator();
                while ( it.hasNext() ) {
                    final SelectionKey key = it.next();
                    // The selector never removes keys from the selected set itself, so a key left
                    // in it would be reported as ready again.
                    it.remove();

                    if (!key.isValid()) {
                        closeAndCancel(key);
                    } else {
                        // Get attachment for fast access
                        final AbmConnection abmConnection = (AbmConnection) key.attachment();

                        final SocketChannel socket = (SocketChannel) key.channel();
                        readBuffer.clear(); // Make ready to be filled again
                        try {
                            if (key.isReadable()){
                                final int nBytes = socket.read(readBuffer);
                                // A read of 0 bytes takes the close path as well as -1 for end of
                                // stream.
                                if (nBytes > 0){
                                    final byte[] message = new byte[nBytes];

                                    // After the read, position is nBytes. Rewinding to 0 and
                                    // copying exactly nBytes takes the bytes just read.
                                    readBuffer.rewind(); // Reset position to 0
                                    readBuffer.get(message, 0, nBytes);
                                    responseProcessor.add(new ResponseMessageContainer(message));
                                } else {
                                    closeAndCancel(key);
                                }
                            }
                        } catch (ClosedChannelException cce) {
                            closeAndCancel(key);
                            logger.warning("The channel was found unexpectedly closed when trying to read. " + cce);
                        } catch (IOException ioE){
                            if(logger.isLoggable(Level.FINER)) {
                                logger.warning("Disconnected from remote system." + ioE.getMessage());
                            }
                            closeAndCancel(key);
                            // Only this path reports the failure to the connection; the other
                            // catches just close the channel and log.
                            abmConnection.channelReadingError(ioE);
                        } catch (CancelledKeyException cke) {
                            closeAndCancel(key);
                            logger.warning("The channel key was found cancelled. " + cke);
                        } catch (Exception e) {
                            closeAndCancel(key);
                            logger.severe(getName() + ". Receiver caught an unpredictable exception. Recovering. " + e.getMessage() + " " + e.getClass().getName());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * A close failure is only logged. The key is cancelled in every case so the selector drops it.
     */
    private void closeAndCancel (final SelectionKey key) {
        if (key.channel().isOpen()) {
            try {
                key.channel().close();
            } catch (IOException ioe) {
                logger.finer("Exception when closing channel towards ABM.");
            }
        }
        key.cancel();
    }
}
