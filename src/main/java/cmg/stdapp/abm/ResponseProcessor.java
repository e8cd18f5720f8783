/*
 * Rebuilds ABM responses from raw byte chunks queued by Receiver and passes each complete message
 * text to a MessageProcessor. Chunks are taken in order on this thread and decoded as ISO-8859-1,
 * so each byte maps to one char and string offsets equal byte offsets. A frame is two big-endian
 * length bytes followed by text from <ABM> through </ABM>, and that length counts from <ABM>. The
 * unfinished tail of one chunk is kept in remainingBytes and put in front of the next chunk, so
 * one instance must serve one ordered byte stream.
 */
package cmg.stdapp.abm;

import cmg.util.StringProcessing;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.MessageProcessor;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResponseProcessor extends Thread {

    private static final int CONTROL_LENGTH = 2;
    private static final String EMPTY = "<EMPTY>";
    private static final String ISO88591 = "ISO-8859-1";

    private volatile boolean shouldRun = true;

    private final Logger logger;
    private final MessageProcessor messageProcessor;
    private final BlockingQueue<ResponseMessageContainer> receivedMessages;
    private final Pattern controlAndStartTagPattern = Pattern.compile("(<ABM>).*");
    private final Pattern findMessageStartPattern = Pattern.compile("(<ABM>)");
    /**
     * Touched only by the run thread. It holds the tail of the previous chunk that did not yet
     * form a whole frame, or null.
     */
    private byte[] remainingBytes;

    public ResponseProcessor(final Logger parentLogger, final MessageProcessor messageProcessor) {
        logger = parentLogger;
        this.messageProcessor = messageProcessor;
        receivedMessages = new LinkedBlockingQueue<ResponseMessageContainer>();
        setName("ABM Response Processor");
    }

    @Override
    public void run() {
        // The condition reduces to shouldRun or a non-empty queue. After stopRunning, chunks still
        // queued are handled, and the loop ends once the queue is empty.
        while(shouldRun || !shouldRun && receivedMessages.size() > 0) {
            try {
                final byte[] message = receivedMessages.take().getTheMessage();
                handleResponse(message);
            } catch (InterruptedException e) {
                logger.warning("Interrupted while processing ABM response queue");
            }
        }
    }

    /**
     * Handles responses from the Abm master.
     *
     * @param messageContents
     */
    private void handleResponse(final byte[] messageContents) {
        try {
            String messageHolder;
            // A carried-over tail is joined without stripping, since it normally starts at a
            // frame's length bytes. Only a fresh chunk goes through stripUnusableReponse.
            if(remainingBytes != null){
                // Add the remaining bytes to this new package.
                messageHolder = new String(remainingBytes, ISO88591).concat(new String(messageContents, ISO88591));
                remainingBytes = null;
            } else {
                messageHolder = stripUnusableReponse(new String(messageContents, ISO88591));
            }
            // Null means the whole chunk was discarded; remainingBytes then stays null.
            if(messageHolder != null){
                messageHolder = digOutAndProcess(messageHolder);
                if( ! messageHolder.equals(EMPTY)){
                    // Save the rest as they are.
                    remainingBytes = messageHolder.getBytes(ISO88591);
                } else {
                    // We dug it all out
                    remainingBytes = null;
                }
            }

        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this branch is not
            // expected to run. If it did, the chunk would be dropped.
            logger.warning("Encoding was unsupported, will fall back on default encoding, might cause message loss");
        }
    }

    /**
     * Adds the received message to the queue
     *
     * @param responseMessageContainer
     */
    public void add(final ResponseMessageContainer responseMessageContainer) {
        // The queue has no capacity bound, so offer fails only once Integer.MAX_VALUE entries are
        // waiting.
        if(!receivedMessages.offer(responseMessageContainer)){
            logger.warning("Failed to add response to received queue, queue full " + Arrays.toString(responseMessageContainer.getTheMessage()));
        }
    }

    /**
     * Stops the run-method. The interrupt wakes a take that waits on an empty queue.
     */
    public void stopRunning() {
        shouldRun = false;
        interrupt();
    }

    /**
     * Returns null, dropping the whole chunk, when no "<ABM>" is found. The chunk is kept whole
     * only if the tag starts at index 2, after the two length bytes. Otherwise everything before
     * those two bytes is dropped: with the tag at 5, the first 3 chars go.
     */
    private String stripUnusableReponse(final String message){
        int startPos = 0;
        final Matcher matcher = controlAndStartTagPattern.matcher(message);
        if(matcher.find()){
            startPos = matcher.start();
        } else {
            logger.warning("Message buffer does not contain control characters and opening tag, the following will be discarded: ".concat(StringProcessing.binstr2txtstr(message)));
            return null;
        }
        if(startPos != CONTROL_LENGTH){
            // Math.max covers a tag at index 0 or 1, where fewer than two bytes come before it;
            // nothing is dropped then. Example: tag at 1 gives lengthPos 0.
            final int lengthPos = Math.max(0, startPos - CONTROL_LENGTH);
            final String trash = message.substring(0, lengthPos);
            logger.warning("Message buffer don't start with control characters and opening tag, the following will be discarded: ".concat(StringProcessing.binstr2txtstr(trash)));
            return message.substring(lengthPos);
        } else {
            return message;
        }
    }

    /**
     * Takes as many whole messages as possible and returns the last incomplete message.
     *
     * @param messages
     * @return
     */
    private String digOutAndProcess(final String messages) {
        int usedBytes = 0;
        final Matcher matcher = findMessageStartPattern.matcher(messages);
        // Used only for the warning below. split drops trailing empty strings, so text ending with
        // <ABM> is counted one short, for example "xx<ABM>a<ABM>" counts 1.
        final int startTagOccurences = messages.split("<ABM>").length - 1;
        int messagesCount = 0;
        while (matcher.find()){
            try{
                // I want to take the size bits and the start tag...
                int startPos = matcher.start();
                byte[] sizeAndStartTag;
                try {
                    // A tag at index 0 or 1 makes startPos - 2 negative. That throws
                    // StringIndexOutOfBoundsException, which is caught below, and the loop moves
                    // on to the next tag.
                    sizeAndStartTag = messages.substring(startPos - CONTROL_LENGTH, matcher.end()).getBytes(ISO88591);
                } catch (UnsupportedEncodingException e) {
                    logger.warning("Encoding was unsupported, will fall back on default encoding, might cause message loss");
                    sizeAndStartTag = messages.substring(startPos - CONTROL_LENGTH, matcher.end()).getBytes();
                }
                // The two bytes before the start tag hold the message length
                final int myWantedMessageLength = ((0x000000FF & sizeAndStartTag[0]) << 8) + (0x000000FF & sizeAndStartTag[1]);
                // When frames follow each other, usedBytes equals startPos - 2, so this checks
                // whether the text reaches startPos + length. Example: tag at 2, length 20, text
                // of 15 chars gives 15 < 22, so the frame waits for the next chunk.
                if(messages.length() < myWantedMessageLength + CONTROL_LENGTH + usedBytes){
                    // The message is not really a whole message, break and handle it later.
                    break;
                }

                // The length is measured from <ABM>, not from the length bytes. trim removes
                // whitespace at the ends before the </ABM> test.
                final String aMessage = messages.substring(startPos, startPos+myWantedMessageLength).trim();
                if(aMessage.endsWith("</ABM>")){
                    // usedBytes advances only for a frame ending in </ABM>. A frame without it is
                    // counted but not consumed, so its text stays in the returned tail.
                    usedBytes = startPos+myWantedMessageLength;
                    // Here is one whole message!
                    try {
                        messageProcessor.processMessage(aMessage);
                        messagesCount++;
                        if(logger.isLoggable(Level.FINER)){
                            logger.finer("Received: ".concat(aMessage));
                        }
                    } catch (RuntimeException re) {
                        logger.warning(String.format("Exception caught trying to deliver ABM response (%s), message causing excpetion was: '%s'",re, StringProcessing.binstr2txtstr(aMessage)));
                    }
                } else {
                    logger.warning("Uncomplete message detected, probably due to package loss in network, uncomplete message discarded: ".concat(aMessage));
                    messagesCount++;
                }
            } catch (StringIndexOutOfBoundsException ex){
                logger.severe(String.format("StringIndexOutOfBoundsException when processing messages [usedBytes: %d, message.length(): %d] [%s]", usedBytes, messages.length(), StringProcessing.binstr2txtstr(messages)));
            }
        }
        // Returns the unconsumed text from usedBytes, or EMPTY when everything was consumed. The
        // start-tag count is checked only in the second case.
        if(messages.length() > usedBytes){
            if(logger.isLoggable(Level.FINER)){
                logger.finer("Too few bytes, will have to complete message with next byte array. ".concat(StringProcessing.binstr2txtstr(messages.substring(usedBytes))));
            }
            return messages.substring(usedBytes);
        } else {
            if(messagesCount < startTagOccurences){
                logger.warning(String.format("Processed less messages than there were start tags, possible message loss. (Expected %d, got %d) %s", startTagOccurences, messagesCount, StringProcessing.binstr2txtstr(messages)));
            }
            return EMPTY;
        }
    }
}
