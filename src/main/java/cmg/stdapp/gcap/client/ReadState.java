package cmg.stdapp.gcap.client;

import java.nio.ByteBuffer;

/**
 * Holds the per-connection framing state. connect() replaces it, so partial data from an old
 * channel is never mixed with the new one.
 */
public class ReadState {
    /**
     * Constant definition of state: waiting for header data.
     * 
     */
    public static final short WAITING_FOR_HEADER = 0;

    /**
     * Constant definition of state: waiting for payload data.
     * 
     */
    public static final short WAITING_FOR_PAYLOAD = 1;

    /**
     * The payload.
     * 
     */
    private int thePayLoad;

    /**
     * The buffer.
     * 
     */
    private final ByteBuffer buf = ByteBuffer.allocate(1024);

    /**
     * Current state.
     * 
     */
    private short readState = WAITING_FOR_HEADER;

    /**
     * Returns the payload.
     * 
     * @return Message length.
     */
    public int getPayLoad() {
        return this.thePayLoad;
    } // getPayLoad

    /**
     * Sets the payload. The paylod value is the message length.
     * 
     * @param payload
     *            The payload.
     */
    public void setPayLoad(int payload) {
        // Holds the expected message length. The value is not checked against the buffer size.
        this.thePayLoad = payload;
    } // setPayLoad

    /**
     * Returns the internal buffer.
     * 
     * @return The buffer.
     */
    public ByteBuffer getReadBuffer() {
        // Returns the same 1024-byte buffer on every call. Position and limit are shared with
        // every caller.
        return this.buf;
    } // getReadBuffer

    /**
     * Returns the current state.
     * 
     * @return The state.
     */
    public short getReadState() {
        return this.readState;
    } // getReadState

    /**
     * Sets the current state.
     * 
     * @param state
     *            The new read state.
     */
    public void setReadState(short state) {
        // Any short value is accepted. No check limits it to the two state constants.
        this.readState = state;
    } // setReadState

}
