/*
 * Builds SMPP deliver_sm PDUs from a map event and sends them over an SMSC session, splitting long
 * texts into SAR or UDH fragments. Callers enter through createAndSenddeliverSm, which goes on
 * only when command_id is 5. convert then validates the event and fills header, mandatory and
 * optional fields into a single DeliverSM before handing it to sendAsFragments. That method
 * encodes the text, chooses between fragmenting and a single send, and reuses the same DeliverSM
 * for every send, overwriting its message and SAR fields each time. The sequenceNumber field
 * carries across sends and, when a transaction is given, is kept in step with the server's
 * correlation id.
 */
package cmg.protocols.smpp;

import cmg.protocols.smpp.gsm.GSMCompressorUnpacker;
import cmg.protocols.smpp.gsm.GSMConverter;
import cmg.protocols.smpp.longsms.sar.SARFragment;
import cmg.protocols.smpp.longsms.sar.SARFragmentation;
import cmg.protocols.smpp.longsms.udh.UDHFragmentation;
import cmg.protocols.smpp.ucs.UCS2Converter;
import cmg.protocols.smpp.validations.ValidateDeliverSm;
import cmg.runtime.engine.transaction.Transaction;
import cmg.stdapp.smsserver.SmsServer;
import cmg.stdapp.smsserver.TransactionExpire;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.ByteArrayToStringConverter;
import com.logica.smpp.pdu.DeliverSM;
import com.logica.smpp.pdu.IntegerOutOfRangeException;
import com.logica.smpp.pdu.WrongLengthOfStringException;
import com.logica.smpp.pdu.tlv.WrongLengthException;
import com.logica.smpp.util.ByteBuffer;

import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapEventToDeliverSmConverter {
	private String encodingType;
	private boolean sevenbitPacking;
	private Logger myMessageProcessingLogger;
	/**
	 * The constructor overwrites this default with its fragmentSize argument; encoded messages at
	 * or above this many bytes take the fragmentation path.
	 */
	private int fragmentSize = 140;
	private String fragmentType;
	private SmsServer server;
	/**
	 * Seeded from the server's correlation id at construction and advanced after every send;
	 * without a transaction this local counter alone numbers the PDUs.
	 */
	private int sequenceNumber;
	
	public MapEventToDeliverSmConverter(String encodingType,
			boolean sevenbitPacking, SmsServer server, String fragmentType, int fragmentSize,
			Logger myLogger) {
		this.encodingType = encodingType;
		this.sevenbitPacking = sevenbitPacking;
		this.fragmentSize = fragmentSize;
		this.fragmentType = fragmentType;
		this.myMessageProcessingLogger = myLogger;
		this.server = server;
		this.sequenceNumber= server.getCorrelationId();
	}

	/**
	 * Returns the number of PDUs sent, or 0 when the event is not a deliver_sm.
	 */
	public int createAndSenddeliverSm(MapEvent event, SMSCSession session,
			Transaction transaction, int referenceNumber) throws Exception {
		if (checkEventForDeliverSmCommand(event)) {
			return convert(event, session, transaction, referenceNumber);
		}
		return 0;
	}

	/**
	 * Validation runs before any field is read, and addMandatoryParameters must run before
	 * sendAsFragments, which reads the data_coding it sets; the post-increment still passes the
	 * caller's referenceNumber unchanged.
	 */
	public int convert(MapEvent mapEvent, SMSCSession session,
			Transaction transaction, int referenceNumber) throws Exception {
		DeliverSM deliverSM = new DeliverSM();
		ValidateDeliverSm.validate(mapEvent);
		addHeaderParameters(deliverSM, mapEvent);
		addMandatoryParameters(deliverSM, mapEvent);
		addOptionalParameters(deliverSM, mapEvent);
		return sendAsFragments(deliverSM, mapEvent, session, transaction,
				referenceNumber++);
	}

	/**
	 * A missing command_id yields false, but a present value that is not an Integer throws
	 * ClassCastException.
	 */
	private boolean checkEventForDeliverSmCommand(MapEvent event) {
		return (event.containsKey("command_id") && 
				((Integer) event.get("command_id")).intValue() == 5);
	}

	/**
	 * Returns how many PDUs went out. With fragmentSize 140, a 139-byte encoding is sent whole and
	 * returns 1, while 140 or more bytes with type "SAR" or "UDH" returns the fragment count. Any
	 * other non-"None" type with a long message sends nothing and returns 0.
	 */
	private int sendAsFragments(DeliverSM deliverSM, MapEvent mapEvent, SMSCSession session,
			Transaction transaction, int referenceNumber) throws Exception {
		// Captured before encoding because getEncodedMessage may rewrite the PDU's data coding;
		// this local copy keeps the event's value for choosing the encoding.
		byte data_coding = deliverSM.getDataCoding();
		boolean isShortMessage = isShortMessage(mapEvent);
		String inputMessage = getInputMessage(mapEvent, isShortMessage);
		byte[] encodedMessage= getEncodedMessage(deliverSM, inputMessage, data_coding);
		myMessageProcessingLogger
		.log(Level.FINER,
				"MapEventToDeliverSM...Message encoded ..."
				+ ByteArrayToStringConverter
				.getStringInHexFromBytes(encodedMessage));
		
		// One TransactionExpire is shared by every fragment of this event, so each fragment's
		// sequence number is registered against the same transaction.
		TransactionExpire transactionExpire = null;
		if (transaction != null) {
			transactionExpire = new TransactionExpire(transaction);
		}
		if (encodedMessage.length >= fragmentSize && fragmentType!=null && !fragmentType.equals("None")) {
			if (fragmentType.equals("SAR")) {
				SARFragmentation sarFragmentation = new SARFragmentation(
						encodedMessage, referenceNumber, fragmentSize,
						sevenbitPacking, myMessageProcessingLogger);
				Vector<SARFragment> sarFragments = sarFragmentation
						.getSARFragments();
				// With more than one fragment, the SAR TLVs are rewritten on the shared PDU before
				// each send so every fragment carries its own reference, total and sequence
				// values.
				if (sarFragments.size() != 1) {
						for (SARFragment sarFragment : sarFragments) {
							setSARParameters(deliverSM, sarFragment.getRefNum(), sarFragment
									.getTotalSegments(), sarFragment
									.getSeqNum());
							setMessageInDeliverSm(deliverSM, sarFragment.getData(), isShortMessage);
							myMessageProcessingLogger
							.log(Level.FINER,
									"MapEventToDeliverSM...Multiple fragments of SAR Message sent ..."
									+ ByteArrayToStringConverter
									.getStringInHexFromBytes(encodedMessage));
							sendDeliverSm(deliverSM, transactionExpire, session,
									transaction);
						}
				} else {
					// A single fragment is sent without setting SAR values from the fragment, so
					// only SAR TLVs supplied in the event remain.
					setMessageInDeliverSm(deliverSM, sarFragments
							.get(0).getData(), isShortMessage);
					myMessageProcessingLogger
					.log(Level.FINER,
							"MapEventToDeliverSM...Unfragmented SAR Message sent ..."
							+ ByteArrayToStringConverter
							.getStringInHexFromBytes(sarFragments
									.get(0).getData()));
					sendDeliverSm(deliverSM, transactionExpire, session,
							transaction);
				}
				return sarFragments.size();
			} else if (fragmentType.equals("UDH")) {
				// Bit 0x40 of esm_class marks that the event's message already carries a user data
				// header, and the fragmenter is told so.
				boolean udhIndicator = (deliverSM.getEsmClass() & 0x40) == 0x40;
				UDHFragmentation udhFragmentation = new UDHFragmentation(
						encodedMessage, referenceNumber, fragmentSize,
						sevenbitPacking, udhIndicator,
						myMessageProcessingLogger);
				Vector<byte[]> udhFragments = udhFragmentation.fragment();
				if (udhIndicator) {
					deliverSM
					.setEsmClass((byte) (deliverSM.getEsmClass() | 0x40));
				}
				if (udhFragments.size() != 1) {
					for (byte[] udhFragment : udhFragments) {
						// Every fragment of a multi-part message carries a header, so the
						// indicator bit is forced on for each send.
						deliverSM.setEsmClass((byte) (deliverSM.getEsmClass() | 0x40));
						setMessageInDeliverSm(deliverSM, udhFragment, isShortMessage);
						myMessageProcessingLogger
						.log(Level.FINER,
								"MapEventToDeliverSM...Multiple fragments of SAR Message sent ..."
								+ ByteArrayToStringConverter
								.getStringInHexFromBytes(udhFragment));
						sendDeliverSm(deliverSM, transactionExpire, session,
								transaction);
					}
				} else {
					setMessageInDeliverSm(deliverSM, udhFragments.get(0), isShortMessage);
					myMessageProcessingLogger
					.log(Level.FINER,
							"MapEventToDeliverSM...Single fragment of UDH Message sent ..."
							+ ByteArrayToStringConverter
							.getStringInHexFromBytes(udhFragments.get(0)));
					sendDeliverSm(deliverSM, transactionExpire, session,
							transaction);
				}
			return udhFragments.size();
			}
			// Reached only for an unrecognised fragment type; no PDU is sent.
			return 0;
		} else {
			// 7-bit packing is applied here only for the unfragmented path; on the fragmented
			// paths the flag is handed to the fragmenter instead.
			if (sevenbitPacking) {
				encodedMessage = GSMCompressorUnpacker.compressUDH(
						encodedMessage, 0, myMessageProcessingLogger);
			}
			setMessageInDeliverSm(deliverSM, encodedMessage, isShortMessage);
			myMessageProcessingLogger
			.log(Level.FINER,
					"MapEventToDeliverSM...Unfragmented Message sent ..."
					+ ByteArrayToStringConverter
					.getStringInHexFromBytes(encodedMessage));
			sendDeliverSm(deliverSM, transactionExpire, session, transaction);
		}
		return 1;
	}

	/**
	 * With a transaction, the sequence number is fetched fresh from the server, registered with
	 * the expiry object and scheduled for expiry at now plus the SMSC response timer, e.g. a timer
	 * of 30000 expires it 30 seconds after sending. The counter then advances and, with a
	 * transaction, is written back to the server so the next caller continues from it.
	 */
	private void sendDeliverSm(DeliverSM deliverSM,
			TransactionExpire transactionExpire, SMSCSession session,
			Transaction transaction) {
		if (transaction != null) {
			sequenceNumber = server.getCorrelationId();
			transactionExpire.addSequenceNumber(sequenceNumber);
			long endTime = System.currentTimeMillis() +server.getSmscResponseTimer();
			transactionExpire.setExpiryTime(endTime,sequenceNumber);
			server.getExpirySchedular().add(transactionExpire, 
					sequenceNumber);
		}
		deliverSM.setSequenceNumber((sequenceNumber));
		session.send(deliverSM);
		sequenceNumber++;
		// The wrap happens when the incremented value reaches Integer.MAX_VALUE, so MAX_VALUE - 1
		// is followed by 1 and MAX_VALUE itself is never sent.
		if (sequenceNumber==Integer.MAX_VALUE){
			sequenceNumber = 1;
		}
			if (transaction != null) {
			server.setCorrelationId(sequenceNumber);
		}
	}

	/**
	 * short_message wins when it is non-empty; otherwise message_payload is used, and an event
	 * with neither throws, even if short_message is present but empty.
	 */
	private String getInputMessage(MapEvent mapEvent, boolean isShortMessage)
			throws Exception {
		if (isShortMessage) {
			myMessageProcessingLogger.log(Level.FINER,
					"Short message to be delivered.."
							+ mapEvent.get("short_message"));
			return (String) mapEvent.get("short_message");
		} else if (mapEvent.containsKey("message_payload")) {
			myMessageProcessingLogger.log(Level.FINER,
					"Payload message to be delivered.."
							+ mapEvent.get("message_payload"));
			return (String) mapEvent.get("message_payload");
		} else {
			myMessageProcessingLogger
					.log(Level.SEVERE,
							"Either 'short_message' or 'message_payload' must be set in the map-event.");
			throw new Exception(
					"Either 'short_message' or 'message_payload' must be set in the map-event.");
		}
	}

	/**
	 * An empty short_message counts as absent, so the text falls back to message_payload and is
	 * later placed in the payload TLV.
	 */
	private boolean isShortMessage(MapEvent mapEvent) {
		boolean isShortMessage = false;
		if (mapEvent.containsKey("short_message")
				&& mapEvent.get("short_message").toString()
						.length() > 0) {
			isShortMessage = true;
		}
		return isShortMessage;
	}

	/**
	 * This sequence number is replaced in sendDeliverSm before each send; it only stands until
	 * then.
	 */
	private void addHeaderParameters(DeliverSM deliverSM, MapEvent mapEvent) {
		deliverSM.setSequenceNumber(((Integer) mapEvent.get("sequence_number"))
				.intValue());
	}

	/**
	 * The address, flag and coding keys are unboxed without null checks, so a missing key throws
	 * NullPointerException; each value is narrowed to a byte by the cast.
	 */
	private void addMandatoryParameters(DeliverSM deliverSM, MapEvent mapEvent)
			throws Exception {
		if (mapEvent.containsKey("service_type")) {
			deliverSM.setServiceType((String) mapEvent.get("service_type"));
		}
		byte source_npi = (byte) (((Integer) mapEvent.get("source_addr_npi")).intValue());
		byte source_ton = (byte) (((Integer) mapEvent.get("source_addr_ton")).intValue());
		String source_addr = mapEvent.get("source_addr").toString();
		deliverSM.setSourceAddr(source_ton, source_npi, source_addr);
		myMessageProcessingLogger.log(Level.FINER,
				"Source address is set.." + source_addr);
		byte dest_npi = (byte) (((Integer) mapEvent.get("dest_addr_npi")).intValue());
		byte dest_ton = (byte) (((Integer) mapEvent.get("dest_addr_ton")).intValue());
		String dest_addr = mapEvent.get("destination_addr").toString();
		deliverSM.setDestAddr(dest_ton, dest_npi, dest_addr);
		myMessageProcessingLogger.log(Level.FINER, "Destination address is set.."
				+ dest_addr);
		deliverSM.setEsmClass(((Integer) mapEvent.get("esm_class")).byteValue());
		deliverSM.setProtocolId(((Integer) mapEvent.get("protocol_id"))
				.byteValue());
		deliverSM.setPriorityFlag(((Integer) mapEvent.get("priority_flag"))
				.byteValue());
		deliverSM.setRegisteredDelivery(((Integer) mapEvent
				.get("registered_delivery")).byteValue());
		myMessageProcessingLogger.log(Level.FINER,
				"ESM class, proptocolID, priority flag, registered delivery are set.");
		byte data_coding = (byte) ((Integer) mapEvent.get("data_coding"))
				.intValue();	
		deliverSM.setDataCoding(data_coding);
		myMessageProcessingLogger.log(Level.FINER,
				"message is set in deliver SM");
	}

	/**
	 * Data codings 8 (UCS-2), 1 (ASCII) and 3 (Latin-1) are honoured as given. Any other value
	 * falls to the configured encodingType, which also rewrites the PDU's data coding; a null
	 * encodingType means GSM. For example, data_coding 0 with encodingType "UCS-2" gives UCS-2
	 * bytes and data coding 8. An unrecognised encodingType leaves the result null.
	 */
	public byte[] getEncodedMessage(DeliverSM deliverSm, String inputMessage, byte data_coding) throws Exception {
		byte[] finalMessage = null;
		myMessageProcessingLogger.log(Level.FINER, "Data coding=" + data_coding
				+ ",encoding=" + encodingType + ",Message to be encoded="
				+ inputMessage);
		if (data_coding == 0x08) {
			finalMessage = new UCS2Converter()
					.convertAsciiToUnicode(inputMessage);
		} else if (data_coding == 0x01) {
			finalMessage = inputMessage.getBytes("ASCII");
		} else if (data_coding == 0x03) {
			finalMessage = inputMessage.getBytes("ISO8859_1");
		} else if (encodingType == null || encodingType.equals("GSM")) {
			finalMessage = new GSMConverter().convertAsciiToGSMCharacters(
					inputMessage, myMessageProcessingLogger);
			deliverSm.setDataCoding((byte) 0x00);
		} else if (encodingType.equals("US-ASCII")) {
			finalMessage = inputMessage.getBytes("ASCII");
			deliverSm.setDataCoding((byte) 0x01);
		} else if (encodingType.equals("ISO-LATIN-1")) {
			finalMessage = inputMessage.getBytes("ISO8859_1");
			deliverSm.setDataCoding((byte) 0x03);
		} else if (encodingType.equals("UCS-2")) {
			finalMessage = new UCS2Converter()
					.convertAsciiToUnicode(inputMessage);
			deliverSm.setDataCoding((byte) 0x08);
		}
		myMessageProcessingLogger.log(Level.FINER,
				"Message bytes of encoded message..."
						+ ByteArrayToStringConverter
								.getStringInHexFromBytes(finalMessage));
		return finalMessage;
	}

	/**
	 * For a short message, the mandatory body is rebuilt by hand in deliver_sm field order so that
	 * sm_length and the raw encoded bytes can be written directly; other messages go into the
	 * message_payload TLV instead.
	 */
	private void setMessageInDeliverSm(DeliverSM deliverSm, byte[] finalMessage, boolean isShortMessage) throws Exception {
		myMessageProcessingLogger.log(Level.FINER, "Setting message in deliver_sm...."+isShortMessage);
		if (isShortMessage) {
			ByteBuffer outputBuffer = new ByteBuffer();
			outputBuffer.appendCString(deliverSm.getServiceType());
			outputBuffer.appendBuffer(deliverSm.getSourceAddr().getData());
			outputBuffer.appendBuffer(deliverSm.getDestAddr().getData());
			outputBuffer.appendByte(deliverSm.getEsmClass());
			outputBuffer.appendByte( deliverSm.getProtocolId());
			outputBuffer.appendByte( deliverSm.getPriorityFlag());
			outputBuffer.appendCString(deliverSm.getScheduleDeliveryTime());
			outputBuffer.appendCString(deliverSm.getValidityPeriod());
			outputBuffer.appendByte( deliverSm.getRegisteredDelivery());
			outputBuffer.appendByte( deliverSm.getReplaceIfPresentFlag());
			outputBuffer.appendByte( deliverSm.getDataCoding());
			outputBuffer.appendByte( deliverSm.getSmDefaultMsgId());
			int length = finalMessage.length;
			// short_message is capped at 254 bytes: a 300-byte encoding keeps only its first 254
			// bytes and writes 254 as its length.
			if (length > 254) {
				finalMessage = Arrays.copyOfRange(finalMessage, 0, 254);
				length = 254;
			}
			// Lengths above 127 need the unsigned-to-signed byte mapping; e.g. 200 becomes the
			// byte 0xC8.
			outputBuffer.appendByte( encodeUnsigned((short)length));
			outputBuffer.appendBuffer(new ByteBuffer(finalMessage));
			deliverSm.setBody(outputBuffer);
		}else {
			deliverSm.setMessagePayload(new ByteBuffer(finalMessage));
		}
		myMessageProcessingLogger.log(Level.FINER,	"Message set in deliver_sm");
	}

	private void setMessageInDeliverSm(DeliverSM deliverSm, MapEvent mapEvent,
			byte data_coding) throws Exception {
		if (mapEvent.containsKey("short_message") &&
				((String) mapEvent.get("short_message"))
				.length() != 0) {
			String message = (String) mapEvent.get("short_message");
			if (message.length() > 254) {
				message = message.substring(0, 254);
			}
			deliverSm.setShortMessage(message);
		}
		else if (mapEvent.containsKey("message_payload")) {
			deliverSm.setMessagePayload(new ByteBuffer(mapEvent
					.get("message_payload").toString().getBytes()));
		}
	}
	
	  /**
	   * Maps 0 to 255 onto the byte with the same unsigned bits. Values below 0x80 cast directly.
	   * For 200, ~200 & 0xFF is 55, so the result is -(1 + 55) = -56, whose bits are 0xC8, that is
	   * 200 unsigned.
	   */
	  private static byte encodeUnsigned(short positive){
		    if( positive < 0x80){
		      return (byte)positive;
		    }
		    else{
		      return (byte)(-(0x1 + (~positive & 0xFF)));
		    }
		  }

	/**
	 * Each TLV is set only when its key is present, and values are narrowed by casts to short or
	 * byte. A value of the wrong Java type throws ClassCastException.
	 */
	private void addOptionalParameters(DeliverSM deliverSM, MapEvent mapEvent)
			throws WrongLengthOfStringException, IntegerOutOfRangeException {
		
		Integer usrMsgRef  = (Integer)mapEvent.get("user_message_reference");
		if(usrMsgRef != null){
			deliverSM.setUserMessageReference((short)usrMsgRef.intValue());
		}

		Integer sourcePort = (Integer)mapEvent.get("source_port");
		if(sourcePort != null){
			deliverSM.setSourcePort((short)sourcePort.intValue());
		}

		Integer destinationPort = (Integer)mapEvent.get("destination_port");
		if(destinationPort != null){
			deliverSM.setDestinationPort((short)destinationPort.intValue());
		}

		Integer sarMsgRefNum  = (Integer)mapEvent.get("sar_msg_ref_num");
		if(sarMsgRefNum != null){
			// When sar_msg_ref_num is present, sar_total_segments and sar_segment_seqnum must be
			// present too, or unboxing throws NullPointerException.
			byte sarTotalSegments  = (byte)((Integer)mapEvent.get("sar_total_segments")).intValue();
			byte sarSequenceNumber = (byte)((Integer)mapEvent.get("sar_segment_seqnum")).intValue();
			setSARParameters(deliverSM,(short)sarMsgRefNum.intValue(), sarTotalSegments, sarSequenceNumber);
		}

		Integer privacyIndicator = (Integer)mapEvent.get("privacy_indicator");
		if(privacyIndicator != null){
			deliverSM.setPrivacyIndicator((byte)privacyIndicator.intValue());
		}
		
		Integer payloadType  = (Integer)mapEvent.get("payload_type");
		if(payloadType != null){
			deliverSM.setPayloadType((byte)payloadType.intValue());
		}
		
		String callBackNum = (String)mapEvent.get("callback_num");
		if(callBackNum != null){
			deliverSM.setCallbackNum(getByteBuffer(callBackNum));
		}
		
		String sourceSubAddress = (String)mapEvent.get("source_subaddress");
		if(sourceSubAddress != null){
			deliverSM.setSourceSubaddress(getByteBuffer(sourceSubAddress));
		}
		String destinationSubAddress  = (String)mapEvent.get("dest_subaddress");
		if(destinationSubAddress != null){
			deliverSM.setDestSubaddress(getByteBuffer(destinationSubAddress));
		}
		Integer languageIndicator  = (Integer)mapEvent.get("language_indicator");
		if(languageIndicator != null){
			deliverSM.setLanguageIndicator((byte)languageIndicator.intValue());
		}
		Integer itsSessionInfo  = (Integer)mapEvent.get("its_session_info");
		if(itsSessionInfo != null){
			deliverSM.setItsSessionInfo((byte)itsSessionInfo.intValue());
		}
		
		String networkErrorCode = (String)mapEvent.get("network_error_code");
		if(networkErrorCode != null){
			deliverSM.setNetworkErrorCode(getByteBuffer(networkErrorCode));
		}
		
		Integer messageState  = (Integer)mapEvent.get("message_state");
		if(messageState != null){
			deliverSM.setMessageState((byte)messageState.intValue());
		}
		String receiptedMessageId  = (String)mapEvent.get("receipted_message_id");
		if(receiptedMessageId != null){
			// A receipted_message_id of invalid length is logged and dropped, so the PDU is still
			// built and sent without it.
			try {
				deliverSM.setReceiptedMessageId(receiptedMessageId);
			} catch (WrongLengthException e) {
				myMessageProcessingLogger.log(Level.WARNING,
						"receipted_message_id has an invalid length and is not set: "
								+ receiptedMessageId, e);
			}
		}
	}
	
	/**
	 * Used both for SAR TLVs taken from the event and for per-fragment values in sendAsFragments,
	 * where the later call overwrites the former.
	 */
	private void setSARParameters(DeliverSM deliverSM, short referenceNumber,
			byte sarTotalSegments, byte sarSeqeuenceNumber) throws IntegerOutOfRangeException {
		deliverSM.setSarTotalSegments(sarTotalSegments);
		deliverSM.setSarSegmentSeqnum(sarSeqeuenceNumber);
		deliverSM.setSarMsgRefNum(referenceNumber);
	}
	
	/**
	 * Null, empty or whitespace-only strings yield null instead of a buffer.
	 */
	private ByteBuffer getByteBuffer(String value){
		if(value != null && !value.trim().equals("")){
			ByteBuffer buffer = new ByteBuffer();
			buffer.appendString(value);
			return buffer;
		}
		return null;
	}
}
