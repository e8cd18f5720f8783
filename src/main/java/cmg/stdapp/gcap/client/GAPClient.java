package cmg.stdapp.gcap.client;

import cmg.protocols.gap.messages.GapMessage;
import cmg.util.timeouthandler.TimeStampFactory;
import cmg.util.timeouthandler.TimeWatcher;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.channels.Channel;
import java.util.Collection;

/**
 * GAPClient is used to setup and maintain a connection to a remote system. It
 * is also responsible for the GAP protocol, managing activations and the
 * response queue.
 * 
 */
public interface GAPClient {
    /**
     * Each call opens a new channel. The caller has to register channel() with the receiver again.
     */
    void connect() throws IOException;

    void disconnect();

    Channel channel();

    boolean sendMessage(GapMessage message) throws IOException;

    /**
     * Called with the bytes of one received message.
     */
    void handleResponse(CharBuffer messageContent);

    ReadState getReadState();

    /**
     * Moves the queued responses into destination and returns that same collection.
     */
    Collection<GapMessage> getResponseMessages(
            Collection<GapMessage> destination);

    /**
     * Called on a channel failure. Pending requests are then reported back as error responses.
     */
    void channelReadingError(IOException exception);

    String getHostname();

    int getPort();

    int getPendingRequests();

    void setTimeStampFactory(TimeStampFactory instance);

    void setMessageWatcher(TimeWatcher twatcher);

    void setName(String clientName);

    String getName();

    String getSessionId();
    
    public void setTriggerIdentifier(String triggerIdentifier);
}
