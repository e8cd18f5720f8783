/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.gsm;

import ie.ncl.msg.BinaryMessage;
import ie.ncl.msg.Message;
import ie.ncl.msg.TextMessage;
import ie.ncl.sms.dcs.DataCodingScheme;
import ie.ncl.sms.dcs.GsmAlphabetEncoding;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Splits a message into parts that each fit one short message, joined by a concatenation element (IEI 0x00). */
public final class UDHMessage {
	private static final String[] COPIED = { "sms.DataCodingScheme", "sms.smpp.ServiceType", "sms.ValidityPeriod",
			"sms.ProtocolId" };
	private static final int CONCATENATION_LENGTH = 5;

	private UDHMessage() {
	}

	/**
	 * The parts of the message, each at most fragmentSize octets of user data with its header. Text is
	 * encoded in the scheme (a charset) if one is given, else by the data coding: UCS-2 for 8, GSM
	 * septets (to be packed when converted, so counted as septets) for 0, Latin-1 otherwise. The
	 * header elements of the message go in every part, those marked so only in the first.
	 *
	 * @throws UnsupportedEncodingException if the scheme is not a charset
	 * @throws IllegalArgumentException if the header leaves no room for data
	 */
	public static BinaryMessage[] fragment(Message message, int fragmentSize, int reference, String scheme)
			throws UnsupportedEncodingException {
		DataCodingScheme dcs = (DataCodingScheme) message.getAttribute("sms.DataCodingScheme");
		int coding = dcs == null ? 0 : dcs.getValue();
		boolean septets = scheme == null && coding == 0;
		byte[] data;
		if (message instanceof TextMessage) {
			String text = ((TextMessage) message).getText();
			data = scheme != null ? text.getBytes(scheme)
					: coding == 8 ? text.getBytes("UTF-16BE")
							: septets ? new GsmAlphabetEncoding().getBytes(text) : text.getBytes("ISO-8859-1");
		} else {
			data = ((BinaryMessage) message).getData();
		}
		UserDataHeader header = (UserDataHeader) message.getAttribute("sms.UserDataHeader");
		List<IE> ies = header == null ? new ArrayList<IE>() : header.getIEs();
		List<byte[]> chunks = new ArrayList<byte[]>();
		int headerLength = length(ies, true);
		if (data.length <= capacity(fragmentSize, headerLength, septets, coding)) {
			chunks.add(data);
		} else {
			for (int start = 0; start < data.length;) {
				int room = capacity(fragmentSize, length(ies, chunks.isEmpty()) + CONCATENATION_LENGTH, septets, coding);
				if (room <= 0) {
					throw new IllegalArgumentException("The user data header leaves no room in a fragment of " + fragmentSize);
				}
				int end = Math.min(data.length, start + room);
				if (septets && end < data.length && data[end - 1] == 0x1B) {
					end--; // an escape stays with the character after it
				}
				chunks.add(Arrays.copyOfRange(data, start, end));
				start = end;
			}
		}
		BinaryMessage[] parts = new BinaryMessage[chunks.size()];
		for (int i = 0; i < parts.length; i++) {
			UserDataHeader partHeader = new UserDataHeader();
			for (IE ie : ies) {
				if (i == 0 || !ie.isOnlyInFirstFragment()) {
					partHeader.add(ie);
				}
			}
			if (parts.length > 1) {
				partHeader.add(new IE(0x00, new byte[] { (byte) reference, (byte) parts.length, (byte) (i + 1) }));
			}
			parts[i] = new BinaryMessage(message.getDestination(), chunks.get(i));
			parts[i].setSource(message.getSource());
			for (String name : COPIED) {
				if (message.getAttribute(name) != null) {
					parts[i].putAttribute(name, message.getAttribute(name));
				}
			}
			if (!partHeader.getIEs().isEmpty()) {
				parts[i].putAttribute("sms.UserDataHeader", partHeader);
				parts[i].putAttribute("sms.UserDataHeaderIndicator", Boolean.TRUE);
			}
		}
		return parts;
	}

	private static int length(List<IE> ies, boolean first) {
		int length = 0;
		for (IE ie : ies) {
			if (first || !ie.isOnlyInFirstFragment()) {
				length += 2 + ie.getValue().length;
			}
		}
		return length;
	}

	/** Room for data (octets, or septets) beside a header of this length (without its length octet). */
	private static int capacity(int fragmentSize, int headerLength, boolean septets, int coding) {
		int headerOctets = headerLength == 0 ? 0 : 1 + headerLength;
		if (septets) {
			return fragmentSize * 8 / 7 - (headerOctets * 8 + 6) / 7;
		}
		int room = fragmentSize - headerOctets;
		return coding == 8 ? room & ~1 : room;
	}
}
