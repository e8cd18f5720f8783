package cmg.stdapp.airnable.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A ten-byte header plus an optional body. Header bytes 0-1 hold the start marker 0xAA 0xAA, 2-5
 * the operation reference big-endian, 6 the message type, 7 the result or operation code, and 8-9
 * the body length low byte first.
 */
public class Message implements MessageContainer {
	private byte[] m_header;
	private byte[] m_body = null;

	private static final int LENGTH_OF_HEADER = 10;
	private static final int LENGTH_OF_STARTMARKER = 2;

	public static final byte START_MARKER_BYTE = (byte) 0xAA;

	// Map keys
	public static final String OPERATION_REFERENCE = "OperationReference";
	public static final String MESSAGE_TYPE = "MessageType";
	public static final String RESULT_CODE = "ResultCode";
	public static final String OPERATION_CODE = "OperationCode";
	public static final String MESSAGE_BODY_LENGTH = "MessageDataLength";
	public static final String MESSAGE_BODY = "MessageData";

	// Result codes
	public static final int ACTION_PERFORMED_OK = 0;
	public static final int NOT_ENOUGH_CREDIT_SENDER = 1;
	public static final int NOT_ENOUGH_CREDIT_RECIPIENT = 2;
	public static final int NOT_PREPIAD = 3;
	public static final int NO_SMS_SENDER = 4;
	public static final int NO_SMS_RECIPIENT = 5;
	public static final int CANNOT_UNDERSTAND_INVOKE = 6;
	public static final int INVALID_ACTION = 7;
	public static final int CONGESTION = 8;

	// Operation codes
	public static final int OPCODE_PREPAY_ACTIONS = 0;

	// Message types
	public static final int MESSAGE_TYPE_INVOKE = 0;
	public static final int MESSAGE_TYPE_RESULT = 1;

	private static final String[] MESSAGE_TYPE_STRINGS = { "Invoke", "Result" };

	// Factory method for creating message from header and body
	private static Message createMessage(byte[] header, byte[] body) {
		// Header byte 6 selects the subclass. Unknown types become a plain Message that keeps the
		// raw body.
		int messageType = header[6] & 0xFF;
		Message message;
		try {
			switch (messageType) {
			case Message.MESSAGE_TYPE_INVOKE:
				message = new InvokeMessage(header, body);
				break;
			case Message.MESSAGE_TYPE_RESULT:
				message = new ResultMessage(header, body);
				break;
			default:
				message = new Message(header, body);
			}
		} catch (MessageSizeException e) {
			message = null;
		}
		return message;
	}

	/**
	 * Package-private constructor, instances are created through factory method.
	 *
	 * @param header the header of the message
	 * @param body the body of the message
	 * @throws MessageSizeException if header has wrong size
	 */
	Message(byte header[], byte[] body) throws MessageSizeException {
		int headerlen = (header == null) ? 0 : header.length;
		if (headerlen != LENGTH_OF_HEADER) {
			throw new MessageSizeException("Illegal header size: " + headerlen);
		}
		m_header = header;
		m_body = body;
	}

	/**
	 * Public constructor.
	 * Used to create result message.
	 *
	 * @param operationReference the operation reference of this message
	 * @param messageType  the message type
	 * @param resultCode the result code
	 */
	public Message(long operationReference, int messageType, int resultCode) {
		// Bytes 8 and 9 stay zero and the body stays null, so a message built here writes as a
		// bare ten-byte header.
		m_header = new byte[LENGTH_OF_HEADER];
		m_header[0] = START_MARKER_BYTE;
		m_header[1] = START_MARKER_BYTE;
		// Only the low 32 bits of the reference are stored.
		if (operationReference != 0) {
			m_header[2] = (byte) ((operationReference >>> 24) & 0xFF);
			m_header[3] = (byte) ((operationReference >>> 16) & 0xFF);
			m_header[4] = (byte) ((operationReference >>> 8) & 0xFF);
			m_header[5] = (byte) (operationReference & 0xFF);
		}
		m_header[6] = (byte) messageType;
		m_header[7] = (byte) resultCode;
	}

	/**
	 * Writes this message to an output stream.
	 * @param out the output stream
	 * @throws IOException if an error occurs
	 */
	public void write(OutputStream out) throws IOException {
		// The header's length bytes are written as held; they are never recomputed from the body.
		out.write(m_header);
		if (m_body != null) {
			out.write(m_body);
		}
		out.flush();
	}

	/**
	 * Reads a message from an input stream.
	 * @param in the input stream
	 * @return the newly created message
	 * @throws IOException if an error occurs
	 */
	public static Message read(InputStream in) throws IOException {
		byte[] header = new byte[Message.LENGTH_OF_HEADER];

		byte[] body = null;

		int cnt = 0;
		int off = 0;
		cnt = off = readHeader(in, header);

		// if no input
		if (off <= 0) {
			return null;
		}

		// read body
		int dataLen = (header[9] & 0xFF) << 8 | (header[8] & 0xFF);
		if (dataLen > 0) {
			body = new byte[dataLen];
			off = 0;
			// Loops because a single read may return fewer bytes than requested. A read of zero or
			// less before the full length ends the loop and raises EOF.
			while ((off < dataLen) && ((cnt = in.read(body, off, dataLen - off)) > 0)) {
				off += cnt;
			}
			if (off < dataLen) {
				throw new EOFException("Unexpected EOF in body after " + off + " bytes");
			}
		}

		// When more bytes are already buffered and marking is supported, peeks at the next two to
		// check that they start another message, then resets so the next read sees them. A
		// mismatch throws and this message is discarded.
		if (in.available() != 0 && in.markSupported()) {
			boolean startMarkerNotOk;
			byte[] startMarker = new byte[LENGTH_OF_STARTMARKER];

			in.mark(LENGTH_OF_STARTMARKER);
			int numReadBytes = in.read(startMarker);
			if (numReadBytes < 0) {
				throw new EOFException("Unexpected EOF in header after " + numReadBytes + " bytes");
			}
			startMarkerNotOk = (numReadBytes > 0 && startMarker[0] != START_MARKER_BYTE)
					| (numReadBytes > 1 && startMarker[1] != START_MARKER_BYTE);
			if (startMarkerNotOk) {
				throw new OutOfSyncException("Start Marker 0xAAAA not found (1)");
			}
			in.reset();
		}
		return createMessage(header, body);
	}

	/**
	 * Consumes one header and checks its start marker. Returns the byte count, which is ten on
	 * success.
	 */
	private static int readHeader(InputStream in, byte[] header) throws IOException, EOFException, OutOfSyncException{

		// read header
		boolean startMarkerNotOk;
		int numReadBytes = in.read(header);
		while (numReadBytes > 0 && numReadBytes < LENGTH_OF_HEADER) {
			int cnt = in.read(header, numReadBytes, LENGTH_OF_HEADER - numReadBytes);
			if (cnt <= 0) {
				break;
			}
			numReadBytes += cnt;
		}
		if (numReadBytes != LENGTH_OF_HEADER) {
			throw new EOFException("Unexpected EOF in header after " + numReadBytes + " bytes");
		}
		startMarkerNotOk = (header[0] != START_MARKER_BYTE) | (header[1] != START_MARKER_BYTE);
		if (startMarkerNotOk) {
			throw new OutOfSyncException("Start Marker 0xAAAA not found (1)");
		}
		return numReadBytes;
	}
	/**
	 * Returns the message data length as an int.
	 * @return the message data length
	 */
	public int getMessageDataLength() {
		return (m_body != null) ? m_body.length : 0;
	}

	/**
	 * Returns the message type as an int.
	 * @return the message type
	 */
	public int getMessageType() {
		return m_header[6] & 0xFF;
	}

	/**
	 * Sets the message type.
	 * @param messageType the message type
	 */
	public void setMessageType(int messageType) {
		m_header[6] = (byte) messageType;
	}

	/**
	 * Returns the message type as a String.
	 * @return the message type
	 */
	public String getMessageTypeAsString() {
		// 0 gives "Invoke", 1 gives "Result", and any other type gives its decimal value.
		int messageType = getMessageType();
		try {
			return MESSAGE_TYPE_STRINGS[messageType];
		} catch (ArrayIndexOutOfBoundsException e) {
			return Integer.toString(messageType);
		}
	}

	/**
	 * Returns the operation reference as a long.
	 * @return the operation reference
	 */
	public long getOperationReference() {
		long operationReference = 0;
		// The int shift of byte 2 goes negative when its top bit is set and sign-extends into the
		// long. The final mask clears that, so 0xFF 0x00 0x00 0x01 gives 4278190081, not a
		// negative number.
		operationReference |= (m_header[2] & 0xFF) << 24;
		operationReference |= (m_header[3] & 0xFF) << 16;
		operationReference |= (m_header[4] & 0xFF) << 8;
		operationReference |= (m_header[5] & 0xFF);
		operationReference &= 0xFFFFFFFFL;

		return operationReference;
	}

	/**
	 * Sets the operation reference.
	 * @param operationReference - the operation reference
	 */
	public void setOperationReference(long operationReference) {
		m_header[2] = (byte) ((operationReference >>> 24) & 0xFF);
		m_header[3] = (byte) ((operationReference >>> 16) & 0xFF);
		m_header[4] = (byte) ((operationReference >>> 8) & 0xFF);
		m_header[5] = (byte) (operationReference & 0xFF);
	}

	/**
	 * Returns the operation code, which is equal to the result code.
	 * @return the operation code (equal to the result code)
	 */
	public int getOperationCode() {
		// Operation code and result code share header byte 7.
		return getResultCode();
	}

	/**
	 * Sets the operation code (equal to result code).
	 * @param operationCode the operation code (equal to result code)
	 */
	public void setOperationCode(int operationCode) {
		setResultCode(operationCode);
	}

	/**
	 * Returns the result code as an int.
	 * @return the result code
	 */
	public int getResultCode() {
		return m_header[7] & 0xFF;
	}

	/**
	 * Sets the result code.
	 * @param resultCode the result code
	 */
	public void setResultCode(int resultCode) {
		m_header[7] = (byte) resultCode;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	byte[] getBody() {
		return m_body;
	}

	@Override
	public Message getMessage() {
		return this;
	}

	/**
	 * Holds no operation code. The body, if any, is added as hex.
	 */
	public Map<String, Object> getAsMap() {
		Map<String, Object> map = new HashMap<String, Object>(20);
		map.put(OPERATION_REFERENCE, Long.valueOf(getOperationReference()));
		map.put(MESSAGE_TYPE, getInteger(getMessageType()));
		if (m_body != null) {
			map.put(MESSAGE_BODY, bytesToHex(m_body));
		}
		return map;
	}

	static final char[] HEXDIGIT = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case, two characters per byte, e.g. {0x0A, (byte) 0xF3} gives "0AF3". A null array
	 * gives null.
	 */
	public static final String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		int len = bytes.length;
		char[] buffer = new char[len << 1];
		int j = 0;
		for (int i = 0; i < len; i++) {
			byte b = bytes[i];
			buffer[j++] = HEXDIGIT[(b >> 4) & 0xF];
			buffer[j++] = HEXDIGIT[b & 0xF];
		}
		return new String(buffer);
	}

	private static final Integer[] SMALL_INTEGER = getSmallInteger();

	private static final Integer[] getSmallInteger() {
		Integer[] smallInteger = new Integer[100];
		for (int i = 0; i < smallInteger.length; i++) {
			smallInteger[i] = Integer.valueOf(i);
		}
		return smallInteger;
	}

	/**
	 * Values 0..99 come from a shared table; anything else goes through Integer.valueOf.
	 */
	public static Integer getInteger(int i) {
		if ((0 <= i) && (i < 100)) {
			return SMALL_INTEGER[i];
		}
		return Integer.valueOf(i);
	}

	@Override
	public String toString() {
		String lineSep = System.getProperty("line.separator", "\n");
		StringBuilder buffer = new StringBuilder(50);

		buffer.append(OPERATION_REFERENCE).append('=').append(getOperationReference()).append(lineSep);
		buffer.append(MESSAGE_TYPE).append('=').append(getMessageTypeAsString()).append(lineSep);
		if (getMessageType() == Message.MESSAGE_TYPE_RESULT) {
			buffer.append(RESULT_CODE).append('=').append(getResultCode()).append(lineSep);
		} else {
			buffer.append(OPERATION_CODE).append('=').append(getOperationCode()).append(lineSep);
		}
		buffer.append(MESSAGE_BODY_LENGTH).append('=').append(getMessageDataLength()).append(lineSep);
		if (m_body != null) {
			buffer.append(MESSAGE_BODY).append('=').append(bytesToHex(m_body)).append(lineSep);
		}
		return buffer.toString();
	}
}
