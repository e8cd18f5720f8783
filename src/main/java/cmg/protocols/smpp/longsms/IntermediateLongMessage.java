package cmg.protocols.smpp.longsms;

import com.ericsson.cm.common.util.ByteArrayToStringConverter;
import com.logica.smpp.pdu.SubmitSM;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *         This class is used for reassembling the message fragments
 */

public class IntermediateLongMessage {
	private byte[][] messages;
	private int count = 0;
	private byte[] finalMessage;
	private byte[] udhHeader;
	private Logger messageProcessingLogger;

	public IntermediateLongMessage(int totalSegments,
			Logger myMessageProcessingLogger) {
		if (totalSegments < 1) {
			throw new IllegalArgumentException("Total number of segments out of range: " + totalSegments);
		}
		messages = new byte[totalSegments][];
		messageProcessingLogger = myMessageProcessingLogger;
	}

	/**
	 * @param message
	 *            message to add to intermediate message
	 * @param sequenceNumber
	 *            fragment position
	 * @param submitSm
	 *            original request
	 * @return true if all the message is reassembled, false if more part of message is expected.
	 * 
	 *         input: message message to add to intermediate message sequenceNumber fragment position submitSm original request
	 * 
	 *         If all the fragments are received, IntermediateLongMessage reassembles them and return true.
	 */
	public boolean reassembledAfterAdding(byte[] message,
			int sequenceNumber, SubmitSM submitSm, byte[] udhHeader) {

		// seqment number starts from 1.
		if (sequenceNumber < 1 || sequenceNumber > messages.length) {
			throw new IllegalArgumentException("Segment sequence number " + sequenceNumber
					+ " out of range 1.." + messages.length);
		}
		if (sequenceNumber == 1){
			this.udhHeader = udhHeader;
		}
		messageProcessingLogger.log(Level.FINER,
				"Message fragment to be re-assemled. message is:"
						+ ByteArrayToStringConverter
								.getStringInHexFromBytes(message));
		if (messages[sequenceNumber - 1] == null) {
			messages[sequenceNumber - 1] = message;
			count++;
			if (count == messages.length) {
				reassembleMessage(submitSm);
				return true;
			}
		}
		return false;
	}

	/**
	 * @param submitSm
	 *            original request
	 * 
	 *            re-assemles all the fragments and store them in finalMessage
	 */
	private void reassembleMessage(SubmitSM submitSm) {
		int totalLengthOfMessage = 0;
		for (int i = 0; i < messages.length; i++) {
			totalLengthOfMessage += messages[i].length;
		}
		finalMessage = new byte[totalLengthOfMessage];
		int offset = 0;
		for (int i = 0; i < messages.length; i++) {
			System.arraycopy(messages[i], 0, finalMessage, offset,
					messages[i].length);
			offset += messages[i].length;
		}
		messageProcessingLogger
				.log(Level.FINER,
						"Message fragments re-assemled. Final message is:"
								+ ByteArrayToStringConverter
										.getStringInHexFromBytes(finalMessage));
	}

	/**
	 * @return finalMessage which is re-assembled message
	 */
	public byte[] getFinalMessage() {
		return finalMessage;
	}

	public byte[] getUdhHeader() {
		return udhHeader;
	}
}
