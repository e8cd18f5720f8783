/*
 * A serializable message pairing an integer type code, taken from the constants below, with
 * optional text.
 */
package cmg.services.tracer.common;

import java.io.Serializable;

public class TracerMessage implements Serializable {

    private static final long serialVersionUID = 7286575577008852298L;
    /**
     * Codes 0 to 6 cover license, server URL, polling and connection refresh messages and their
     * acknowledgements.
     */
    public static int TRACE_SERVER_LICENSE = 0;
    public static int TRACE_SERVER_LICENSE_NOT_AVAILABLE = 1;
    public static int TRACE_SERVER_URL = 2;
    public static int POLL_MESSAGE = 3;
    public static int POLL_MESSAGE_ACK = 4;
    public static int CONNECTION_REFRESH = 5;
    public static int CONNECTION_REFRESH_ACK = 6;
    private int id = -1;
    private String message = null;

    private TracerMessage(String msg) {
        this.message = msg;
    }

    /**
     * Chains to the private constructor for the text, then sets the id, so this path never leaves
     * the default -1.
     */
    public TracerMessage(int msgId, String msg) {
        this(msg);
        this.id = msgId;
        this.message = msg;
    }

    /**
     * @return The message id.
     */
    public int getMessageId() {
        return id;
    }

    /**
     * @return The message.
     */
    public String getMessage() {
        return message;
    }
}
