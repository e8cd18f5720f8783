package cmg.stdapp.gcap.receiver;

import cmg.stdapp.gcap.client.GAPClient;

import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SelectorThread is responsible to implement a strategy to retrieve new data from one or more network channels. This
 * class is not thread safe to use more than one instance for each selector. In this implementation we use only one
 * <code>SelectionThread</code> to retrieve new data from all network channels.
 * <p>
 * When a change occurs on a channel (some data has arrived) the SelectionThread are responsible to notify the upper
 * layer.
 * 
 */
public class Receiver extends Thread
{

    /**
     * Volatile, so stopRunning called from another thread is seen by the select loop.
     */
    private volatile boolean shouldRun;

    /**
     * Channels waiting to be registered. They are registered on the receiver thread, because
     * SelectableChannel.register blocks while that selector is inside select.
     */
    private Map<Channel, GAPClient> newChannels = new HashMap<Channel, GAPClient>();

    private Selector selector;

    private DataHandler theDataHandler;

    private final Logger myLogger;

    /**
     * Initialize the receiver thread with a specific name, data handler and logger.
     * 
     * @param receiverName
     *            A textual name to be used as thread name for the thread created for this class.
     * 
     * @param dataHandler
     *            The handler invoked for channels with data to read.
     * 
     * @param logger
     *            The logger to be used.
     */
    public Receiver(final String receiverName, final DataHandler dataHandler, final Logger logger)
    {
        super(receiverName);
        myLogger = logger;
        shouldRun = true;
        theDataHandler = dataHandler;

        try
        {
            selector = Selector.open();
        }
        catch (IOException e)
        {
            myLogger.severe("#GCAP Receiver: problem with opening the Selector.");
        }

    }

    /**
     * This is used to register a socket channel to the receiver end.
     * 
     */

    public void registerChannel(final Channel channel, final GAPClient attachment)
    {
        // There is no selector wakeup, so a new channel is registered only after the current
        // select returns, at most 10 seconds later.
        synchronized (newChannels)
        {
            // Registering a channel again before it is processed replaces the earlier attachment.
            newChannels.put(channel, attachment);
        }
    }

    /**
     * We should perform the registration in the receiver thread
     */
    public void performRegistration()
    {
        synchronized (newChannels)
        {
            // Takes the lock itself, so it can be called from outside. Inside run, the lock is
            // re-entered.
            Iterator<Channel> channelIterator = newChannels.keySet().iterator();
            while (channelIterator.hasNext())
            {
                // Keys must be SelectableChannel instances; any other Channel fails this cast.
                SelectableChannel channel = (SelectableChannel)channelIterator.next();
                try
                {
                    SelectionKey acceptKey = channel.register(selector, SelectionKey.OP_READ);
                    // The attachment is what Decoder reads back from the key as its GAPClient.
                    acceptKey.attach(newChannels.get(channel));
                }
                catch (ClosedChannelException e)
                {
                    if (myLogger.isLoggable(Level.FINER))
                    {
                        myLogger.finer("Channel closed due registration " + e.getMessage());
                    }
                }
                finally
                {
                    // The entry is removed whether or not registration succeeded, so a channel
                    // that was already closed is dropped, not retried.
                    channelIterator.remove();
                }
            }
        }
    }

    public void setDataHandler(final DataHandler dataHandler)
    {
        theDataHandler = dataHandler;
    }

    public Selector getSelector()
    {
        return selector;
    }

    public void stopRunning()
    {
        shouldRun = false;
    }

    @Override
    public void run()
    {
        while (shouldRun)
        {
            int val = 0;
            // If there is no activity then we execute the loop for
            // maximum 10 seconds.
            // This is just a house keeping to see that whether we should quit or not.
            try
            {
                // The timeout bounds how long stopRunning takes to be noticed: at most about 10
                // seconds. On failure val stays 0 and the pass only does registrations.
                val = selector.select(10000);
            }
            catch (IOException e)
            {
                myLogger.severe("Receiver failed to select - " + e.getMessage());
            }

            // If there are any new channels available then register them.
            synchronized (newChannels)
            {
                // Registration happens after select returns and on this thread, so register never
                // waits on a running select.
                if (!newChannels.isEmpty())
                {
                    performRegistration();
                }
            }

            if (val > 0)
            {
                // We the channels which have something available.
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext())
                {
                    // Inside the try, if a channel gets closed, then it
                    // throws the cancelled key exception at readyOps.
                    try
                    {
                        SelectionKey key = it.next();
                        // Only read readiness is handled. Other ready operations are ignored.
                        if (key.isReadable())
                        {
                            theDataHandler.handleData(key);
                        }
                        // The key is removed after handling, or the next select would present it
                        // again.
                        it.remove();
                    }
                    catch (IllegalStateException ise)
                    {
                        // cancelled key, ignored
                    }
                    catch (Exception e)
                    {
                        // Should never happen
                        myLogger.severe(getName() + ". Receiver cought unpredictable exception. Recovering. "
                                + e.getMessage());
                    }
                }
            }

        }
    }

}
