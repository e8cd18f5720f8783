package cmg.stdapp.gcap.receiver;

import cmg.stdapp.gcap.client.GAPClient;
import cmg.stdapp.gcap.client.ReadState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class to decode the stream from a {@link java.nio.channels.SocketChannel} into to the basic GAP primitives. When a
 * {@link DataHandler} who finds a {@link SelectionKey#OP_READ OP_READ} set in a {@link SelectionKey} uses this class to
 * read the given <code>SocketChannel</code> and then invokes the client's {@link GAPClient#handleResponse} method.
 */
public class Decoder implements DataHandler {
    /**
     * Terminator of the message length field in the header, taken as the first byte of " " in the
     * platform default charset.
     */
    private static final byte WHITE_SPACE = " ".getBytes()[0];

    // header length values
    private static final short MSG_VALUE_OFFSET = 4;
    /**
     * Fixed header size: the payload starts at byte 32 of every frame, and the length field must
     * end inside these 32 bytes.
     */
    private static final short HEADER_LENGTH = 32;

    /**
     * Bytes after the payload that end a frame. They are skipped and never passed to the client.
     */
    private static final int TRAILER_LENGTH = 4;

    private static final Charset charset = Charset.forName("us-ascii");

    /**
     * One decoder serves every Decoder instance. CharsetDecoder keeps internal state, so decode
     * calls are expected to come from one thread, such as Receiver's single select loop.
     */
    private static final CharsetDecoder decoder = charset.newDecoder();

    Logger myLogger;

    public Decoder(final Logger logger) {
        myLogger = logger;
    }

    /**
     * Method to decode data in a message. If the read data is shorter then the messageLength, the data is stored to a
     * temporary buffer until a full message has been received.
     * 
     * @param selectionKey
     *            the <code>SelectionKey</code> which has <code>OP_READ</code> <code>operation</code>
     */
    @Override
    public void handleData(final SelectionKey selectionKey) {
        // Obtain the current GAPClient attached to the given SelectionKey
        GAPClient client = (GAPClient)selectionKey.attachment();

        // With no client attached nothing is read, and the key stays registered.
        if (client == null) {
            return;
        }
        // Obtain the ReadState for the GAPCLient
        // The readState stores status for the read buffer
        // to be used between succeeding calls.
        ReadState readStateInfo = client.getReadState();

        // The buffer lives in ReadState across calls and stays in write mode between them:
        // position is the count of buffered bytes.
        ByteBuffer buf = readStateInfo.getReadBuffer();
        // 0 means waiting for a full header. 1 means the payload length is known and the rest of
        // the frame is awaited.
        short readingState = readStateInfo.getReadState();

        SocketChannel socket = (SocketChannel)selectionKey.channel();
        try {
            // Appends at the buffer's position after any partial frame left from earlier calls.
            int nBytes = socket.read(buf);
            // -1 is end of stream. 0 is also treated as a disconnect, and that includes a buffer
            // with no room left.
            if (nBytes <= 0) {
                // The channel is most likely closed.
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Disconnected from remote system.");
                }
                // The interest set is cleared before closing, so the selector reports nothing more
                // for this key.
                selectionKey.interestOps(0);
                try {
                    socket.close();
                } catch (IOException ex) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Closed failed: " + ex.getMessage());
                    }
                }
                // Unlike the IOException path below, the client is not told through
                // channelReadingError here.
                return;
            }

            boolean mayBeAnotherMessage = true;
            // One read may hold several frames, or the tail of one frame and the start of the
            // next, so parsing repeats until a frame is incomplete.
            while (mayBeAnotherMessage) {
                if (readingState == 0) {
                    // Currently we are not reading a pay load.
                    // Try to read a length of a payload.
                    if (buf.position() >= HEADER_LENGTH) {
                        // get the byte indicating length of the message

                        // Scan from MSG_VALUE_OFFSET for the white space
                        // that ends the message length field.

                        // The offset in the buffer from which we are reading
                        short offSet = MSG_VALUE_OFFSET;

                        // Absolute gets do not move position. Every index read here is below 32,
                        // and the check above guarantees those bytes are buffered.
                        byte byteAtPointer = buf.get(offSet);

                        while (byteAtPointer != WHITE_SPACE) {
                            // A terminator missing from offsets 4 to 31 is a protocol error and
                            // drops the connection.
                            if (offSet >= HEADER_LENGTH) {
                                throw new IOException("Message length field is not terminated within the header.");
                            }
                            byteAtPointer = buf.get(offSet++);
                        }
                        // offSet ends one past the space. For header bytes 4..6 = "12 ", offSet
                        // ends at 7, giving size 7 - 4 - 1 = 2. A space at offset 4 gives -1.
                        int lengthFieldSize = offSet - MSG_VALUE_OFFSET - 1;
                        if (lengthFieldSize <= 0) {
                            throw new IOException("Message length field is empty.");
                        }
                        // The length is read relatively, then position is restored so it still
                        // marks the end of the buffered data.
                        byte[] msgLength = new byte[lengthFieldSize];
                        // Mark the current pointer
                        int mark = buf.position();
                        // Set the current localpointer for starting reading
                        buf.position(MSG_VALUE_OFFSET);

                        // Read the msglength field from the messgae
                        buf.get(msgLength, 0, msgLength.length);

                        // Set the pointer to the marked position
                        buf.position(mark);
                        // Set the payload to be read.
                        CharBuffer charBuffer = decoder.decode(ByteBuffer.wrap(msgLength));
                        int parsedPayLoad;
                        try {
                            // The field is decimal ASCII. A leading sign is accepted here, and a
                            // negative value is rejected by the range check below.
                            parsedPayLoad = Integer.parseInt(charBuffer.toString());
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid message length: " + nfe.getMessage());
                        }
                        // The whole frame must fit in the buffer, or it could never complete. With
                        // capacity 1024 the largest payload is 1024 - 32 - 4 = 988.
                        if (parsedPayLoad < 0 || parsedPayLoad > buf.capacity() - HEADER_LENGTH - TRAILER_LENGTH) {
                            throw new IOException("Message length out of range: " + parsedPayLoad);
                        }
                        // Stored in ReadState so a payload that arrives over several reads keeps
                        // its length.
                        readStateInfo.setPayLoad(parsedPayLoad);
                        readingState = 1;
                        // continue to extraction below
                    } else {
                        // Fewer than 32 bytes are buffered. Wait for the next read.
                        mayBeAnotherMessage = false;
                        // checked for length
                    }
                }

                // Reached in the same pass right after the header is parsed, so a frame that is
                // already complete is delivered at once.
                if (readingState == 1) {
                    // the message length has already been read
                    int payLoad = readStateInfo.getPayLoad();
                    // A frame is 32 + payload + 4 bytes. For a payload of 100, 136 bytes must be
                    // buffered.
                    if (buf.position() >= HEADER_LENGTH + payLoad + TRAILER_LENGTH) {
                        // we have the whole message and maybe more

                        buf.flip(); // limit = position, position = 0
                        // After the flip, limit marks the buffered data. The payload occupies
                        // bytes 32 up to 32 + payload.
                        byte[] content = new byte[payLoad];
                        buf.position(HEADER_LENGTH);
                        buf.get(content, 0, payLoad);
                        // decode he content
                        CharBuffer charBuffer = decoder.decode(ByteBuffer.wrap(content));

                        // Supply the response object to the GapClient
                        // GapClient is responsible for call back to to the application.
                        try {
                            // Client exceptions are only logged, so the buffer still moves past
                            // this frame and the connection stays open.
                            client.handleResponse(charBuffer);
                        } catch (Exception e) {
                            myLogger.severe(". Receiver3 cought unpredictable exception. Recovering. "
                                    + e.getMessage());
                        }

                        // skip the trailer
                        buf.position(buf.position() + TRAILER_LENGTH);
                        // Anything left after the trailer belongs to following frames.
                        int remainder = buf.remaining();
                        if (remainder != 0) {
                            // allocate array, transfer bytes to the array, then drop em in the buf
                            byte[] rest = new byte[remainder];
                            // The leftover bytes are moved to the start and position is left at
                            // their count, so the buffer is back in write mode for the next pass.
                            buf.get(rest, 0, remainder);
                            buf.clear();
                            buf.put(rest);
                        } else {
                            buf.clear();
                            // The buffer is empty, so no further frame can start in this call.
                            mayBeAnotherMessage = false;
                        }
                        // The next frame begins with a header.
                        readingState = 0;
                    } else {
                        mayBeAnotherMessage = false;
                        // checked for length
                    }
                }
            }
            // State is saved only when no exception occurred. On an error the key is cancelled
            // instead.
            readStateInfo.setReadState(readingState);
        } catch (IOException e) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Disconnected from remote system." + e.getMessage());
            }
            // The key is cancelled but the channel is not closed here. Closing or reconnecting is
            // left to the client.
            selectionKey.cancel();
            // Inform the GAPClient about the erroneous operation
            // GAPClient could then take corrective action, ie. reconnect or whatever.
            client.channelReadingError(e);
        } catch (Exception e) {
            // Should never happen
            myLogger.severe(". Receiver2 cought unpredictable exception. Recovering. " + e.getMessage());
        }
    }
}
