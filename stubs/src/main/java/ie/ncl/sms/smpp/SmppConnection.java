/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

import ie.ncl.msg.BinaryMessage;
import ie.ncl.msg.Connection;
import ie.ncl.msg.ConnectionException;
import ie.ncl.msg.ErrorListener;
import ie.ncl.msg.MessageException;
import ie.ncl.msg.Receiver;
import ie.ncl.msg.ReceiverListener;
import ie.ncl.msg.TextMessage;
import ie.ncl.net.pdu.DecoderException;
import ie.ncl.sms.dcs.DataCodingScheme;
import ie.ncl.sms.dcs.GsmAlphabetEncoding;
import ie.ncl.sms.gsm.GsmEncoder;
import ie.ncl.sms.gsm.IE;
import ie.ncl.sms.gsm.ProtocolIdentifier;
import ie.ncl.sms.gsm.TypeOfAddress;
import ie.ncl.sms.gsm.UserDataHeader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

/**
 * Converts messages (ie.ncl.msg) to SMPP short messages and back, by the data coding and the default
 * alphabet; connected, it binds to an SMSC and hands the messages that it delivers to its listener.
 */
public class SmppConnection implements Connection, Receiver {
	private String host;
	private int port;
	private String systemId;
	private String systemType;
	private String password;
	private String sourceAddress;
	private boolean transceiver;
	private int rangeTon;
	private int rangeNpi;
	private boolean reconnectOnDisconnect;
	private int reconnectTimerSeconds = 30;
	private int reconnectRetryAttempts = 3;
	private int responseTimeoutSeconds = 30;
	private int queryLinkEverySeconds;
	private boolean messageIdReturned;
	private boolean reconstructGsm0340Pdus;
	private String defaultAlphabetEncoding = "GSM";
	private boolean use7BitEncoding;
	private boolean use7BitEncodingOctetLength;
	private boolean use7BitDecoding;
	private boolean use7BitDecodingOctetLength;
	private ReceiverListener receiverListener;
	private ErrorListener errorListener;
	private Smpp smpp;

	/** A connection that only converts. */
	public SmppConnection() {
	}

	/** A connection to the SMSC at host:port; it binds as a receiver, or as a transceiver if asked. */
	public SmppConnection(String host, int port, String systemId, String systemType, String password,
			String sourceAddress, int version, boolean transceiver) {
		this.host = host;
		this.port = port;
		this.systemId = systemId;
		this.systemType = systemType;
		this.password = password;
		this.sourceAddress = sourceAddress;
		this.transceiver = transceiver;
	}

	/**
	 * Takes the settings reconnectOnDisconnect, reconnectTimerSeconds, reconnectRetryAttempts,
	 * smscResponseTimeoutSeconds, source_addr, range.ton, range.npi and defaultAlphabetEncoding.
	 */
	public void init(Properties properties) {
		reconnectOnDisconnect = Boolean.parseBoolean(properties.getProperty("reconnectOnDisconnect", "false"));
		reconnectTimerSeconds = Integer.parseInt(properties.getProperty("reconnectTimerSeconds", "30"));
		reconnectRetryAttempts = Integer.parseInt(properties.getProperty("reconnectRetryAttempts", "3"));
		responseTimeoutSeconds = Integer.parseInt(properties.getProperty("smscResponseTimeoutSeconds", "30"));
		sourceAddress = properties.getProperty("source_addr", sourceAddress);
		rangeTon = Integer.parseInt(properties.getProperty("range.ton", "0"));
		rangeNpi = Integer.parseInt(properties.getProperty("range.npi", "0"));
		defaultAlphabetEncoding = properties.getProperty("defaultAlphabetEncoding", defaultAlphabetEncoding);
	}

	/** Keeps the user data header in the text of received messages, as GSM 03.40 has it; off by default. */
	public void setReconstructGsm0340Pdus(boolean reconstructGsm0340Pdus) {
		this.reconstructGsm0340Pdus = reconstructGsm0340Pdus;
	}

	public void setMessageIdReturned(boolean messageIdReturned) {
		this.messageIdReturned = messageIdReturned;
	}

	@Override
	public void setReceiverListener(ReceiverListener receiverListener) {
		this.receiverListener = receiverListener;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/** Seconds between enquire_links; 0 for none. */
	public void setQueryLinkEverySeconds(int seconds) {
		queryLinkEverySeconds = seconds;
	}

	/** "GSM" (GSM 03.38), a Java charset name such as "ISO8859_1" or "ASCII", or a UCS-2 encoding; for data coding 0. */
	public void setDefaultAlphabetEncoding(String defaultAlphabetEncoding) {
		this.defaultAlphabetEncoding = defaultAlphabetEncoding;
	}

	public String getDefaultAlphabetEncoding() {
		return defaultAlphabetEncoding;
	}

	/** Packs text of the GSM default alphabet eight septets to seven octets when converting to SMPP. */
	public void setUse7BitEncoding(boolean use7BitEncoding) {
		this.use7BitEncoding = use7BitEncoding;
	}

	/** Packed data is counted in octets (sm_length), not septets. */
	public void setUse7BitEncodingOctetLength(boolean use7BitEncodingOctetLength) {
		this.use7BitEncodingOctetLength = use7BitEncodingOctetLength;
	}

	/** Unpacks received data of the GSM default alphabet. */
	public void setUse7BitDecoding(boolean use7BitDecoding) {
		this.use7BitDecoding = use7BitDecoding;
	}

	/** Received packed data is counted in octets, so a last septet of zero bits is fill, not '@'. */
	public void setUse7BitDecodingOctetLength(boolean use7BitDecodingOctetLength) {
		this.use7BitDecodingOctetLength = use7BitDecodingOctetLength;
	}

	/** Binds to the SMSC; the messages that it delivers go to the receiver listener. */
	@Override
	public void connect() throws ConnectionException {
		try {
			smpp = new Smpp(host, port);
			smpp.RECONNECT_TIMER = reconnectTimerSeconds * 1000;
			smpp.RECONNECT_RETRY_ATTEMPTS = reconnectRetryAttempts;
			smpp.setReconnectOnDisconnect(reconnectOnDisconnect);
			smpp.setSmscResponseTimeout(responseTimeoutSeconds * 1000);
			smpp.setAutomaticLinkCheck(queryLinkEverySeconds * 1000);
			smpp.setMessageIdReturned(messageIdReturned);
			smpp.setConnectionErrorTarget(e -> {
				if (errorListener != null) {
					errorListener.connectionError(this, new ConnectionException(e.getMessage()));
				}
			});
			Binding binding = new Binding(systemId, systemType, password, new Address(rangeTon, rangeNpi, sourceAddress),
					(e, message, settings) -> deliver(message, settings));
			binding.setBindMode(transceiver ? Binding.TRANSCEIVER : Binding.RECEIVER);
			smpp.bind((e, b) -> {
			}, binding);
		} catch (Exception e) {
			if (smpp != null) {
				smpp.shutdown();
			}
			throw new ConnectionException("Cannot bind to " + host + ":" + port + ": " + e.getMessage());
		}
	}

	private boolean deliver(Message message, MessageSettings settings) {
		if (receiverListener == null) {
			return false;
		}
		try {
			return receiverListener.received(this, null, convert(message, settings));
		} catch (MessageException | DecoderException e) {
			return receiverListener.received(this, e, null);
		}
	}

	/** Unbinds and closes the link. */
	@Override
	public void close() {
		if (smpp != null) {
			smpp.shutdown();
			smpp = null;
		}
	}

	/**
	 * The short message of the message: addresses, data coding, protocol id, service type, validity
	 * and the user data, with the user data header of the attributes in front of it.
	 */
	public Message convert(ie.ncl.msg.Message message) throws MessageException {
		if (message.getDestination() == null) {
			throw new MessageException("The message has no destination");
		}
		Message sms = new Message();
		sms.setTo(address(message.getDestination()));
		if (message.getSource() != null) {
			sms.setFrom(address(message.getSource()));
		}
		DataCodingScheme dcs = (DataCodingScheme) message.getAttribute("sms.DataCodingScheme");
		sms.setDcs(dcs == null ? 0 : dcs.getValue());
		ProtocolIdentifier pid = (ProtocolIdentifier) message.getAttribute("sms.ProtocolId");
		sms.setPid(pid == null ? 0 : pid.getValue());
		sms.setService((String) message.getAttribute("sms.smpp.ServiceType"));
		sms.setExpiry((Date) message.getAttribute("sms.ValidityPeriod"));
		byte[] data = message instanceof TextMessage ? encode(((TextMessage) message).getText(), sms.getDcs())
				: ((BinaryMessage) message).getData();
		UserDataHeader udh = (UserDataHeader) message.getAttribute("sms.UserDataHeader");
		byte[] header = udh == null ? new byte[0] : udh.toBytes();
		if (use7BitEncoding && isDefaultAlphabet(sms.getDcs())
				&& (message instanceof BinaryMessage || "GSM".equals(defaultAlphabetEncoding))) {
			data = GsmEncoder.pack(data, header.length == 0 ? 0 : fillBits(header.length));
		}
		if (header.length > 0) {
			byte[] userData = new byte[1 + header.length + data.length];
			userData[0] = (byte) header.length;
			System.arraycopy(header, 0, userData, 1, header.length);
			System.arraycopy(data, 0, userData, 1 + header.length, data.length);
			data = userData;
			sms.setEsm(0x40);
		}
		sms.setData(data);
		return sms;
	}

	/**
	 * The message of a received short message: a text message, or a binary one for 8-bit data, with
	 * the header, address and coding attributes; a concatenated part (UDH or SAR) gets the attributes
	 * sms.ConcatReference, sms.ConcatTotal and sms.ConcatSequence.
	 */
	public ie.ncl.msg.Message convert(Message sms, MessageSettings settings) throws MessageException, DecoderException {
		if (sms.getTo() == null) {
			throw new MessageException("The short message has no destination");
		}
		byte[] data = sms.getData();
		UserDataHeader udh = null;
		int headerLength = 0;
		if ((sms.getEsm() & 0x40) != 0) {
			if (data.length == 0 || 1 + (data[0] & 0xFF) > data.length) {
				throw new DecoderException("The user data header is longer than the user data");
			}
			headerLength = data[0] & 0xFF;
			try {
				udh = UserDataHeader.parse(Arrays.copyOfRange(data, 1, 1 + headerLength));
			} catch (IllegalArgumentException e) {
				throw new DecoderException(e.getMessage());
			}
			if (!reconstructGsm0340Pdus) {
				data = Arrays.copyOfRange(data, 1 + headerLength, data.length);
			}
		}
		int dcs = sms.getDcs();
		ie.ncl.msg.Address destination = address(sms.getTo());
		ie.ncl.msg.Message message;
		if ((dcs & 0xCC) == 0x04 || (dcs & 0xF4) == 0xF4) {
			message = new BinaryMessage(destination, data);
		} else {
			if (use7BitDecoding && isDefaultAlphabet(dcs) && (udh == null || !reconstructGsm0340Pdus)) {
				int fill = udh == null ? 0 : fillBits(headerLength);
				byte[] septets = GsmEncoder.unpack(data, fill);
				if (use7BitDecodingOctetLength && septets.length > 0 && (data.length * 8 - fill) % 7 == 0
						&& septets[septets.length - 1] == 0) {
					septets = Arrays.copyOf(septets, septets.length - 1);
				}
				data = septets;
			}
			message = new TextMessage(destination, decode(data, dcs));
		}
		if (sms.getFrom() != null) {
			message.setSource(address(sms.getFrom()));
		}
		message.putAttribute("sms.smpp.header.CommandId", sms.getCommandId());
		message.putAttribute("sms.smpp.header.SequenceNumber", sms.sequenceNumber);
		message.putAttribute("sms.smpp.ServiceType", sms.getService());
		message.putAttribute("sms.smpp.EsmClass", sms.getEsm());
		message.putAttribute("sms.smpp.SubmitLength", sms.getDataLength());
		message.putAttribute("sms.ProtocolId", new ProtocolIdentifier(sms.getPid()));
		message.putAttribute("sms.DataCodingScheme", new DataCodingScheme(dcs));
		if (udh != null) {
			message.putAttribute("sms.UserDataHeader", udh);
			message.putAttribute("sms.UserDataHeaderIndicator", Boolean.TRUE);
			for (IE ie : udh.getIEs()) {
				byte[] v = ie.getValue();
				if (ie.getId() == 0x00 && v.length == 3) {
					concatenated(message, v[0] & 0xFF, v[1] & 0xFF, v[2] & 0xFF);
				} else if (ie.getId() == 0x08 && v.length == 4) {
					concatenated(message, (v[0] & 0xFF) << 8 | v[1] & 0xFF, v[2] & 0xFF, v[3] & 0xFF);
				}
			}
		}
		if (settings != null && settings.getTLVCount() >= 3) {
			Integer[] sar = new Integer[3];
			for (int i = 0; i < settings.getTLVCount(); i++) {
				int tag = settings.getTLV(i).getType().getValue();
				if (tag == 0x020C || tag == 0x020E || tag == 0x020F) {
					sar[tag == 0x020C ? 0 : tag - 0x020D] = (Integer) settings.getTLV(i).getValue();
				}
			}
			if (sar[0] != null && sar[1] != null && sar[2] != null) {
				concatenated(message, sar[0], sar[1], sar[2]);
			}
		}
		return message;
	}

	private static void concatenated(ie.ncl.msg.Message message, int reference, int total, int sequence) {
		message.putAttribute("sms.ConcatReference", reference);
		message.putAttribute("sms.ConcatTotal", total);
		message.putAttribute("sms.ConcatSequence", sequence);
	}

	/** The zero bits that put the first septet after a user data header of this length on a septet boundary. */
	private static int fillBits(int headerLength) {
		return (7 - (1 + headerLength) * 8 % 7) % 7;
	}

	private static boolean isDefaultAlphabet(int dcs) {
		return dcs == 0 || (dcs & 0xEC) == 0x10 || (dcs & 0xF4) == 0xF0;
	}

	private byte[] encode(String text, int dcs) throws MessageException {
		if (text == null) {
			return new byte[0];
		}
		if (isDefaultAlphabet(dcs) && "GSM".equals(defaultAlphabetEncoding)) {
			return new GsmAlphabetEncoding().getBytes(text);
		}
		try {
			return text.getBytes(charset(dcs));
		} catch (UnsupportedEncodingException e) {
			throw new MessageException("Unknown encoding " + e.getMessage());
		}
	}

	private String decode(byte[] data, int dcs) throws DecoderException {
		if (isDefaultAlphabet(dcs) && "GSM".equals(defaultAlphabetEncoding)) {
			return new GsmAlphabetEncoding().getString(data);
		}
		try {
			return new String(data, charset(dcs));
		} catch (UnsupportedEncodingException e) {
			throw new DecoderException("Unknown encoding " + e.getMessage());
		}
	}

	/** The charset of the data coding: UCS-2 for 8, ASCII for 1, Latin-1 for 3, the default alphabet for 0. */
	private String charset(int dcs) throws UnsupportedEncodingException {
		if ((dcs & 0xCC) == 0x08) {
			return "UTF-16BE";
		}
		if (dcs == 1) {
			return "US-ASCII";
		}
		if (!isDefaultAlphabet(dcs)) {
			return "ISO-8859-1";
		}
		if (defaultAlphabetEncoding.contains("UCS2")) {
			return "UTF-16BE";
		}
		if (!Charset.isSupported(defaultAlphabetEncoding)) {
			throw new UnsupportedEncodingException(defaultAlphabetEncoding);
		}
		return defaultAlphabetEncoding;
	}

	private static Address address(ie.ncl.msg.Address address) {
		TypeOfAddress toa = (TypeOfAddress) address.getAttribute("sms.TypeOfAddress");
		return toa == null ? new Address(address.toString()) : new Address(toa.getTON(), toa.getNPI(), address.toString());
	}

	private static ie.ncl.msg.Address address(Address address) {
		ie.ncl.msg.Address converted = new ie.ncl.msg.Address(address.getMsisdn());
		converted.putAttribute("sms.TypeOfAddress", new TypeOfAddress(address.getTON(), address.getNPI()));
		return converted;
	}
}
