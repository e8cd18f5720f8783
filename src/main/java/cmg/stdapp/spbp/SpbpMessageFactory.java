/*
 * Builds SPBP protocol messages as BER-encoded byte arrays from a message-type string and a
 * session id. Each message object supplies a map of field values, which is poured into a DUType
 * template from SpbpFrontEndDUPoulator and encoded by one shared encoder. Data messages are
 * encoded twice: the primAck fields become a transaction message, whose bytes are hex-encoded and
 * carried as session data inside a session message. Encoding failures are logged and come back as
 * a null result, not an exception.
 */
package cmg.stdapp.spbp;

import cmg.stdapp.spbp.spbpMessages.SpbpCloseMessage;
import cmg.stdapp.spbp.spbpMessages.SpbpDataMessage;
import cmg.stdapp.spbp.spbpMessages.SpbpHeartBeatMessage;
import cmg.stdapp.spbp.spbpMessages.SpbpOpenMessaage;
import cmg.stdapp.spbp.spbpMessages.SpbpReadyMessage;
import cmg.stdapp.spbp.spbpMessages.SpbpReleaseMessage;

import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.encoders.EncoderFactory;
import com.ericsson.tools.encoders.IEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpbpMessageFactory {
	/**
	 * Static, so every instance and every call shares one BER encoder, created when the class
	 * loads.
	 */
	private static IEncoder encoder= EncoderFactory.getEncoder("BER", false);

	private Logger logger;

	private static SpbpMessageFactory instance = null;

	private SpbpMessageFactory(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Creates the single instance lazily; the logger from the first call is kept and later logger
	 * arguments are ignored.
	 */
	public static SpbpMessageFactory getInstance(Logger logger) {
		if (instance == null) {
			instance = new SpbpMessageFactory(logger);
		}

		return instance;
	}

	/**
	 * Matches the exact type string, so an unknown value such as "SPBPSessionMessage.heartbeat"
	 * falls through every branch and returns null, and a null messageType throws
	 * NullPointerException. The two heartbeat variants build the same message and differ only in
	 * the GO or HALT flow type.
	 */
	public byte[] createSpbpMessage(String messageType, Long sessionId) {
		byte[] byteArray = null;

		if (messageType.equals("SPBPSessionMessage.open")) {
			SpbpMessage sPBPOpenMessage = new SpbpOpenMessaage();
			sPBPOpenMessage.setSessionID(sessionId);
			byteArray =encodeSessionMessage(sPBPOpenMessage.getSPBPMessage(), sessionId);
		} else if (messageType.equals("SPBPSessionMessage.close")) {
			SpbpMessage sPBPCloseMessage = new SpbpCloseMessage();
			sPBPCloseMessage.setSessionID(sessionId);
			byteArray =encodeSessionMessage(sPBPCloseMessage.getSPBPMessage(), sessionId);
		} else if (messageType.equals("SPBPSessionMessage.ready")) {
			SpbpMessage sPBPReadyMessage = new SpbpReadyMessage();
			sPBPReadyMessage.setSessionID(sessionId);
			byteArray =encodeSessionMessage(sPBPReadyMessage.getSPBPMessage(), sessionId);
		} else if (messageType.equals("SPBPSessionMessage.release")) {
			SpbpMessage sPBPReleaseMessage = new SpbpReleaseMessage();
			sPBPReleaseMessage.setSessionID(sessionId);
			byteArray =encodeSessionMessage(sPBPReleaseMessage.getSPBPMessage(), sessionId);
		} else if (messageType.equals("SPBPSessionMessage.heartbeat.go")) {
			SpbpHeartBeatMessage spbpHeartBeatMessage = new SpbpHeartBeatMessage();
			spbpHeartBeatMessage.setSessionID(sessionId);
			spbpHeartBeatMessage.setFlowType(SpbpHeartBeatMessage.FlowType.GO);
			byteArray =encodeSessionMessage(spbpHeartBeatMessage.getSPBPMessage(), sessionId);
		} else if (messageType.equals("SPBPSessionMessage.heartbeat.halt")) {
			SpbpHeartBeatMessage spbpHeartBeatMessage = new SpbpHeartBeatMessage();
			spbpHeartBeatMessage.setSessionID(sessionId);
			spbpHeartBeatMessage.setFlowType(SpbpHeartBeatMessage.FlowType.HALT);
			byteArray =encodeSessionMessage(spbpHeartBeatMessage.getSPBPMessage(), sessionId);
		}
		return byteArray;
	}

	/**
	 * Fills the session-message template with the field map and BER-encodes it; an exception from
	 * the lookup, the population or the encoding is logged as SEVERE and yields null.
	 */
	private byte[] encodeSessionMessage(HashMap<String, Object> messageToSend, Long sessionId){
		byte[] byteArray=null;
		try{
			DUType sessionDataUnit = SpbpFrontEndDUPoulator.getSessionModule().getTypeCopy("SPBPSessionMessage");
			sessionDataUnit.populateValues(messageToSend, true);
			byteArray =encoder.encode(sessionDataUnit);
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occered while encoding session message",e);
		}

		return byteArray;

	}

private byte[] encodeDataMessage(HashMap<String, Object> messageToSend, Long sessionId){
		
		byte[] byteArray=null;
		try{
			DUType transactionDataUnit = SpbpFrontEndDUPoulator.getTransactionModule().getTypeCopy("SPBPTransactionMessage");
			transactionDataUnit.populateValues(messageToSend, true);
			
			byteArray =encoder.encode(transactionDataUnit);
			
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occered while encoding transaction message",e);
		}
		
		return byteArray;
		
	}
	/**
	 * Keeps only entries whose key contains "SPBPTransactionMessage.primAck", encodes them as a
	 * transaction message, then wraps the hex text of those bytes in a data session message. If
	 * the inner encoding returns null, this returns null before building the outer message.
	 */
	public byte[] createSpbpDataMessage(Long sessionId, Map<String,Object> dataMap) {
		byte[] byteArray=null;
		
		HashMap<String, Object> primAckMap = new HashMap<String, Object>();
		
		for(String keySet : dataMap.keySet()){
			if(keySet.contains("SPBPTransactionMessage.primAck")){
				primAckMap.put(keySet, dataMap.get(keySet));
			}
			
		}
		byte[] byteArr = encodeDataMessage(primAckMap, sessionId);
		if (byteArr == null) {
			return null;
		}
		
		SpbpDataMessage dataMessage = new SpbpDataMessage();
		dataMessage.setSessionID(sessionId);
		dataMessage.setSessionData(bytesToHex(byteArr));
		
		byteArray =encodeSessionMessage(dataMessage.getSPBPMessage(),sessionId);
		return byteArray;
		}
	
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Turns each byte into two uppercase hex digits, high nibble first. Masking with 0xFF keeps
	 * negative bytes positive: 0x3C (60) gives 60>>>4 = 3 and 60&0x0F = 12, so "3C", and -1 gives
	 * "FF". An empty array gives an empty string.
	 */
	private static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
