/*
 * Decodes BER-encoded SPBP bytes against the ASN.1 types loaded by SpbpFrontEndDUPoulator.
 * Session-layer bytes are decoded into a field map, which is then wrapped as an SpbpMessageWrapper
 * tagged with the message kind and the SMSC source. Transaction-layer bytes are returned as the
 * raw map. The decoder and both type copies are static and are set when the class is first loaded.
 */
package cmg.stdapp.spbp;

import cmg.stdapp.spbp.SpbpConstant.msgType;

import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.decoders.BerInputStream;
import com.ericsson.tools.decoders.DecoderFactory;
import com.ericsson.tools.decoders.IDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

public class SpbpDataDecoder
{
	/**
	 * One BER decoder instance serves every call to both methods.
	 */
	private static IDecoder decoder = DecoderFactory.getDecoder("BER");
	/**
	 * Read once at class load, so SpbpFrontEndDUPoulator.loadAsnParser must already have set the
	 * modules. Otherwise getTypeCopy is called on null and class initialization fails.
	 */
	private static DUType sessionDataUnit = SpbpFrontEndDUPoulator
			.getSessionModule().getTypeCopy(SpbpConstant.SPBPSessionMessage);
	private static DUType transactionDataUnit = SpbpFrontEndDUPoulator
			.getTransactionModule().getTypeCopy(
					SpbpConstant.SPBPTransactionMessage);

	/**
	 * Returns null when the decoded map contains none of the session-id keys checked in
	 * createMessage.
	 */
	public static SpbpMessageWrapper receiverSPBPMessage(byte[] message)
			throws IOException {
		ByteArrayInputStream Stream = new ByteArrayInputStream(message);
		BerInputStream berStream = new BerInputStream(Stream);
		@SuppressWarnings("unchecked")
		Map<String,Object> decodedData=decoder.decodeData(berStream, sessionDataUnit);
		return createMessage(decodedData);
	}

	public static Map<String, Object> decodeTransactionMessage(byte[] transactionData)
			throws IOException {
		ByteArrayInputStream Stream = new ByteArrayInputStream(transactionData);
		BerInputStream berStream = new BerInputStream(Stream);
		@SuppressWarnings("unchecked")
		Map<String,Object> decodedData=decoder.decodeData(berStream, transactionDataUnit);
		return decodedData;

	}

	/**
	 * Keys are tried in the order data, heartbeat, accept, ready, release, close, and the first
	 * one present wins. For example, a map holding SPBPSessionMessage.heartbeat.sessionID yields
	 * an SPBPHeartbeat wrapper with that id. Any other message, such as open, returns null.
	 */
	private static SpbpMessageWrapper createMessage(Map<String,Object> data) {

		Long sessionId = 0L;
		msgType incomingMsgType = null;
		SpbpMessageWrapper msgWrapped = null;
		if (data.containsKey(SpbpConstant.SPBPData + SpbpConstant.Seperator + SpbpConstant.sessionID)) {

			// The cast expects the decoder to store the session id as a Long.
			sessionId = (Long) data.get(SpbpConstant.SPBPData + SpbpConstant.Seperator + SpbpConstant.sessionID);
			incomingMsgType = msgType.SPBPData;
			msgWrapped = new SpbpMessageWrapper(sessionId, data,
					   incomingMsgType, SpbpConstant.MsgSource.SMSC);
		}
		else if (data.containsKey(SpbpConstant.SPBPHeartbeat + SpbpConstant.Seperator + SpbpConstant.sessionID)) {

			sessionId = (Long) data.get(SpbpConstant.SPBPHeartbeat + SpbpConstant.Seperator + SpbpConstant.sessionID);
			incomingMsgType = msgType.SPBPHeartbeat;
			msgWrapped = new SpbpMessageWrapper(sessionId, data,
					   incomingMsgType, SpbpConstant.MsgSource.SMSC);
		}
		else if (data.containsKey(SpbpConstant.SPBPAccept  + SpbpConstant.Seperator + SpbpConstant.sessionID)) {
			sessionId = (Long) data.get(SpbpConstant.SPBPAccept + SpbpConstant.Seperator + SpbpConstant.sessionID);
			incomingMsgType = msgType.SPBPAccept;
			msgWrapped = new SpbpMessageWrapper(sessionId, data,
					   incomingMsgType, SpbpConstant.MsgSource.SMSC);
		}
		else if (data.containsKey(SpbpConstant.SPBPReady + SpbpConstant.Seperator + SpbpConstant.sessionID)) {
			sessionId = (Long) data.get(SpbpConstant.SPBPReady + SpbpConstant.Seperator + SpbpConstant.sessionID);
			incomingMsgType = msgType.SPBPReady;
			msgWrapped = new SpbpMessageWrapper(sessionId, data,
					   incomingMsgType, SpbpConstant.MsgSource.SMSC);
		}
		else if (data.containsKey(SpbpConstant.SPBPRelease + SpbpConstant.Seperator + SpbpConstant.sessionID)) {
			sessionId = (Long) data.get(SpbpConstant.SPBPRelease + SpbpConstant.Seperator + SpbpConstant.sessionID);
			incomingMsgType = msgType.SPBPRelease;
			msgWrapped = new SpbpMessageWrapper(sessionId, data,
					   incomingMsgType, SpbpConstant.MsgSource.SMSC);
		}
		else if (data.containsKey(SpbpConstant.SPBPClose + SpbpConstant.Seperator + SpbpConstant.sessionID)) {
			sessionId = (Long) data.get(SpbpConstant.SPBPClose + SpbpConstant.Seperator + SpbpConstant.sessionID);
			incomingMsgType = msgType.SPBPClose;
			msgWrapped = new SpbpMessageWrapper(sessionId, data,
					   incomingMsgType, SpbpConstant.MsgSource.SMSC);
		}

		return msgWrapped;
	}
	
}
