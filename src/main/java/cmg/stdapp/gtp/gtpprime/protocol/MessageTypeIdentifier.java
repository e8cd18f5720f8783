package cmg.stdapp.gtp.gtpprime.protocol;

import java.util.HashMap;

/**
 * This class is to identify the message type received from network side.
 */
public class MessageTypeIdentifier {

    /** Map to store the association between message type and value */
    private HashMap<Integer, MessageType> messageTypeMap = new HashMap<Integer, MessageType>(8);

    /**
     * Enum specifying the valid Message Types
     *
     */
    public static enum MessageType {
        /**
         * These codes are exposed through getValue and are separate from the wire message type
         * values used as map keys.
         */
        REQUEST(0), RESPONSE(1);

        private int messageType;

        /**
         * Constructor for MessageType
         * 
         * @param messageType
         */
        private MessageType(int messageType) {
            this.messageType = messageType;
        }

        public int getValue() {
            return this.messageType;
        }
    }

    /**
     * Constructor for MessageTypeIdentifier
     */
    public MessageTypeIdentifier() {
        // Unsigned message type values and whether they are requests or responses
        messageTypeMap.put(1, MessageType.REQUEST);
        // Keys are unsigned wire values from 0 to 255. Any value not listed, for example 0 or 8,
        // is rejected by identify.
        messageTypeMap.put(2, MessageType.RESPONSE);
        messageTypeMap.put(4, MessageType.REQUEST);
        messageTypeMap.put(5, MessageType.RESPONSE);
        messageTypeMap.put(6, MessageType.REQUEST);
        messageTypeMap.put(7, MessageType.RESPONSE);
        messageTypeMap.put(240, MessageType.REQUEST);
        messageTypeMap.put(241, MessageType.RESPONSE);
        messageTypeMap.put(3, MessageType.RESPONSE);
    }

    /**
     * Method to identify the type of message received.
     * 
     * @param messageType
     *            value of the message received
     * @return MessageType instance specifying the message type
     * @throws InvalidMessageTypeException
     *             if the message type is not a valid type
     */
    public MessageTypeIdentifier.MessageType identify(byte messageType)
            throws InvalidMessageTypeException {
        // Conversion must come first, because bytes 240 and 241 arrive as -16 and -15 and would
        // otherwise never match a key.
        int unsignedMessageType = this.convertBytetoUnsignedInt(messageType);

        if (messageTypeMap.containsKey(unsignedMessageType)) {
            return messageTypeMap.get(unsignedMessageType);
        } else {    //message type is invalid
            throw new InvalidMessageTypeException("Message Type is not valid GTPP message Type");
        }
    }

    /**
     * Utility method to convert Java signed byte to unsigned integer
     * 
     * @param byteValue
     *            byte to be converted
     * @return unsigned integer value
     */
    private int convertBytetoUnsignedInt(byte byteValue) {
        // For example, the byte -15 becomes 241.
        return byteValue & 0xFF;
    }
}
