/*
 * Decodes the fixed-layout body of an invoke message into typed getters, a key/value map and a
 * text dump. The constructor checks that the body holds at least BODY_SIZE bytes. Every getter
 * then reads bytes at constant offsets from the kept body array, and the class adds no setters.
 * Text fields go through getAsString, which drops trailing zero bytes and turns non-printable
 * bytes into underscores. An address is reported only when its text is non-null, together with its
 * type-of-address byte shown as two hex digits.
 */
package cmg.stdapp.airnable.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Message.createMessage builds one when header byte 6 equals MESSAGE_TYPE_INVOKE; a
 * MessageSizeException from the constructor makes that factory return null instead.
 */
public class InvokeMessage extends Message {
	/**
	 * Holds the array passed to the constructor, not a copy, so the getters can index it directly.
	 */
	private final byte[] m_body;

	// Map Keys
	public static final String PPTAP_VERSION = "PPTAPVersion";
	/**
	 * Not a wire field: its map value is the joined key built by getInvokeKey.
	 */
	public static final String INVOKE_KEY = "InvokeKey";
	public static final String SMSC_ID = "SMSCId";
	public static final String MODULE_ID = "ModuleId";
	public static final String INVOKE_ID = "InvokeId";
	public static final String PRE_PAY_ACTION = "PrePayAction";
	public static final String CHARGING_INFORMATION = "ChargingInformation";
	public static final String IS_REPLY_MESSAGE = "IsReplyMessage";
	public static final String IS_DELIVERY = "IsDelivery";
	public static final String IS_SUBMISSION = "IsSubmission";
	public static final String ATTEMPT_TYPE = "AttemptType";
	public static final String SM_TYPE = "SMType";
	public static final String PROTOCOL_ID = "ProtocolId";
	public static final String BEARER_TYPE_USED = "BearerTypeUsed";
	public static final String DESTINATION_TYPE_OF_ADDRESS = "DestinationType";
	public static final String DESTINATION_ADDRESS = "DestinationAddress";
	public static final String DESTINATION_IMSI = "DestinationIMSI";
	public static final String DESTINATION_LOGICAL_SME = "DestinationLogicalSME";
	public static final String DESTINATION_MSC_TYPE_OF_ADDRESS = "DestinationMSCType";
	public static final String DESTINATION_MSC_ADDRESS = "DestinationMSCAddress";
	public static final String ORIGINATING_TYPE_OF_ADDRESS = "OriginatingType";
	public static final String ORIGINATING_ADDRESS = "OriginatingAddress";
	public static final String ORIGINATING_IMSI = "OriginatingIMSI";
	public static final String ORIGINATING_LOGICAL_SME = "OriginatingLogicalSME";
	public static final String BILLING_ACCOUNT_ID = "BillingAccountId";
	public static final String ORIGINATING_MSC_TYPE_OF_ADDRESS = "OriginatingMSCType";
	public static final String ORIGINATING_MSC_ADDRESS = "OriginatingMSCAddress";

	// Offsets within body
	private static final int PPTAP_VERSION_OFFSET = 0;
	/**
	 * Each offset is the previous one plus the previous field's width: SMSC_ID at 1 (4 bytes),
	 * MODULE_ID at 5, INVOKE_ID at 13, PRE_PAY_ACTION at 21 and CHARGING_INFORMATION at 22.
	 * Widening or inserting a field shifts every later offset and BODY_SIZE.
	 */
	private static final int SMSC_ID_OFFSET = PPTAP_VERSION_OFFSET + 1;
	private static final int MODULE_ID_OFFSET = SMSC_ID_OFFSET + 4;
	private static final int INVOKE_ID_OFFSET = MODULE_ID_OFFSET + 8;
	private static final int PRE_PAY_ACTION_OFFSET = INVOKE_ID_OFFSET + 8;
	private static final int CHARGING_INFORMATION_OFFSET = PRE_PAY_ACTION_OFFSET + 1;
	/**
	 * The three flags are bits 0, 1 and 2 of the single byte at offset 22, so they share its
	 * offset and differ only by bit number.
	 */
	private static final int IS_REPLY_MESSAGE_OFFSET = CHARGING_INFORMATION_OFFSET;
	private static final int IS_REPLAY_MESSAGE_BIT = 0;
	private static final int IS_DELIVERY_OFFSET = CHARGING_INFORMATION_OFFSET;
	private static final int IS_DELIVERY_BIT = 1;
	private static final int IS_SUBMISSION_OFFSET = CHARGING_INFORMATION_OFFSET;
	private static final int IS_SUBMISSION_BIT = 2;
	private static final int ATTEMPT_TYPE_OFFSET = CHARGING_INFORMATION_OFFSET + 1;
	private static final int SM_TYPE_OFFSET = ATTEMPT_TYPE_OFFSET + 1;
	private static final int PROTOCOL_ID_OFFSET = SM_TYPE_OFFSET + 1;
	private static final int BEARER_TYPE_USED_OFFSET = PROTOCOL_ID_OFFSET + 1;
	/**
	 * Each address block is one type-of-address byte followed by 16 text bytes: destination at
	 * 27/28, destination MSC at 62/63, originating at 79/80 and originating MSC at 118/119.
	 */
	private static final int DESTINATION_TYPE_OF_ADDRESS_OFFSET = BEARER_TYPE_USED_OFFSET + 1;
	private static final int DESTINATION_ADDRESS_OFFSET = DESTINATION_TYPE_OF_ADDRESS_OFFSET + 1;
	private static final int DESTINATION_IMSI_OFFSET = DESTINATION_ADDRESS_OFFSET + 16;
	/**
	 * The destination logical SME is 2 bytes at 60; the originating one is 2 bytes at 112, and the
	 * billing account is 4 bytes at 114.
	 */
	private static final int DESTINATION_LOGICAL_SME_OFFSET = DESTINATION_IMSI_OFFSET + 16;
	private static final int DESTINATION_MSC_TYPE_OF_ADDRESS_OFFSET = DESTINATION_LOGICAL_SME_OFFSET + 2;
	private static final int DESTINATION_MSC_ADDRESS_OFFSET = DESTINATION_MSC_TYPE_OF_ADDRESS_OFFSET + 1;
	private static final int ORIGINATING_TYPE_OF_ADDRESS_OFFSET = DESTINATION_MSC_ADDRESS_OFFSET + 16;
	private static final int ORIGINATING_ADDRESS_OFFSET = ORIGINATING_TYPE_OF_ADDRESS_OFFSET + 1;
	private static final int ORIGINATING_IMSI_OFFSET = ORIGINATING_ADDRESS_OFFSET + 16;
	private static final int ORIGINATING_LOGICAL_SME_OFFSET = ORIGINATING_IMSI_OFFSET + 16;
	private static final int BILLING_ACCOUNT_ID_OFFSET = ORIGINATING_LOGICAL_SME_OFFSET + 2;
	private static final int ORIGINATING_MSC_TYPE_OF_ADDRESS_OFFSET = BILLING_ACCOUNT_ID_OFFSET + 4;
	private static final int ORIGINATING_MSC_ADDRESS_OFFSET = ORIGINATING_MSC_TYPE_OF_ADDRESS_OFFSET + 1;

	/**
	 * 119 + 16 = 135 bytes, the minimum body length the constructor accepts.
	 */
	static final int BODY_SIZE = ORIGINATING_MSC_ADDRESS_OFFSET + 16;

	/**
	 * A null body counts as length 0 and is rejected. Longer bodies are accepted, and bytes past
	 * offset 134 are never read. The header length has already been checked by the superclass
	 * constructor.
	 */
	InvokeMessage(byte[] header, byte[] body) throws MessageSizeException {
		super(header, body);
		int bodyLen = (body == null) ? 0 : body.length;
		if (bodyLen < BODY_SIZE) {
			throw new MessageSizeException(
					"Body of InvokeMessage too short: " + bodyLen + " bytes");
		}
		m_body = body;
	}

	/**
	 * Builds 256 strings where index i holds i as two uppercase hex digits, for example 171 = row
	 * 10, col 11, giving "AB". HEXDIGIT comes from Message, whose static initialisation runs
	 * before this class's.
	 */
	private static String[] getTypeOfAddressCodes() {
		String[] addressCodes = new String[256];
		char[] code = new char[2];

		int index = 0;
		for (int row = 0; row < 16; row++) {
			code[0] = HEXDIGIT[row];
			for (int col = 0; col < 16; col++) {
				code[1] = HEXDIGIT[col];
				addressCodes[index++] = new String(code);
			}
		}

		return addressCodes;
	}

	/**
	 * Built once at class initialisation so that each lookup is a plain array index.
	 */
	static String[] TYPE_OF_ADDRESS_CODES = getTypeOfAddressCodes();

	private String getTypeOfAddressAsString(int off) {
		return TYPE_OF_ADDRESS_CODES[getTypeOfAddress(off)];
	}

	/**
	 * Masks the byte to 0..255 and then flips the top bit: 0x91 gives 145 ^ 128 = 17, shown as
	 * "11", and 0x05 gives 133, shown as "85". The result stays in 0..255, so the table index is
	 * always valid.
	 */
	private int getTypeOfAddress(int off) {
		return ((m_body[off] & 0xFF) ^ 0x80);
	}

	/**
	 * Yields a cached Integer 0 or 1.
	 */
	private Integer getBitsAsInteger(int off, int shift) {
		return getInteger(getBits(off, shift));
	}

	private int getBits(int off, int shift) {
		// The byte is sign-extended before the shift, but masking with 1 keeps only the requested
		// bit, so the result is always 0 or 1.
		return m_body[off] >>> shift & 0x1;
	}

	private int getBits(int off, int shift, int mask) {
		return m_body[off] >>> shift & mask;
	}

	private Integer getUbyteAsInteger(int off) {
		return getInteger(m_body[off] & 0xFF);
	}

	/**
	 * Unsigned view of a byte, for example 0xFF gives 255 rather than -1.
	 */
	private int getUbyte(int off) {
		return m_body[off] & 0xFF;
	}

	/**
	 * Returns an Integer when the trimmed text parses, otherwise the text itself, and null when
	 * the field is all zero bytes: "07" gives 7, while "A1" stays "A1". Map values for logical SME
	 * and billing account can therefore be either type.
	 */
	private Object getStringAsInteger(int off, int len) {
		String s = getAsString(off, len);
		if (s == null) {
			return null;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return s;
		}
	}

	/**
	 * Trailing zero bytes are dropped, so '1','2',0,0 with len 4 gives "12". A field made only of
	 * zero bytes yields null. Zero bytes before a non-zero byte are kept and become underscores.
	 */
	private String getAsString(int off, int len) {
		int actualLen = len;
		while ((actualLen >= 0) && (m_body[off + actualLen - 1] == 0)) {
			actualLen--;
		}
		if (actualLen < 1) {
			return null;
		}
		return printableAsciiToString(m_body, off, actualLen);
	}

	// Implementation of getters
	public int getPPTAPVersion() {
		return getUbyte(PPTAP_VERSION_OFFSET);
	}

	/**
	 * Joins the three ids with ';' and puts an empty string in place of any missing id: SMSC "AB",
	 * no module and invoke "42" give "AB;;42". Returns null only when all three are missing.
	 */
	public String getInvokeKey() {
		String smscId = getSMSCId();
		String moduleId = getModuleId();
		String invokeId = getInvokeId();
		if ((smscId == null) && (moduleId == null) && (invokeId == null)) {
			return null;
		}
		if (smscId == null) {
			smscId = "";
		}
		if (moduleId == null) {
			moduleId = "";
		}
		if (invokeId == null) {
			invokeId = "";
		}
		return smscId + ";" + moduleId + ";" + invokeId;
	}

	public String getSMSCId() {
		return getAsString(SMSC_ID_OFFSET, 4);
	}

	public String getModuleId() {
		return getAsString(MODULE_ID_OFFSET, 8);
	}

	public String getInvokeId() {
		return getAsString(INVOKE_ID_OFFSET, 8);
	}

	public int getAttemptType() {
		return getUbyte(ATTEMPT_TYPE_OFFSET);
	}

	@Override
	public Map<String, Object> getAsMap() {
		// Capacity 64 with load factor 0.5 resizes after 32 entries. This method puts at most 30
		// (17 fixed plus 13 optional), so the table never rehashes.
		Map<String, Object> map = new HashMap<String, Object>(64, 1F / 2);
		map.put(OPERATION_REFERENCE, Long.valueOf(getOperationReference()));
		map.put(MESSAGE_TYPE, getInteger(getMessageType()));
		// Reads header byte 7, the same byte Message uses for the result code.
		map.put(OPERATION_CODE, getInteger(getOperationCode()));

		map.put(PPTAP_VERSION, getUbyteAsInteger(PPTAP_VERSION_OFFSET));
		String s;
		if ((s = getInvokeKey()) != null) {
			map.put(INVOKE_KEY, s);
		}
		if ((s = getSMSCId()) != null) {
			map.put(SMSC_ID, s);
		}
		if ((s = getModuleId()) != null) {
			map.put(MODULE_ID, s);
		}
		if ((s = getInvokeId()) != null) {
			map.put(INVOKE_ID, s);
		}
		map.put(PRE_PAY_ACTION, getUbyteAsInteger(PRE_PAY_ACTION_OFFSET));
		// Stores the whole byte, while the three flags below repeat its low bits: a byte of 0x05
		// gives reply 1, delivery 0 and submission 1.
		map.put(CHARGING_INFORMATION,
				getUbyteAsInteger(CHARGING_INFORMATION_OFFSET));
		map.put(IS_REPLY_MESSAGE,
				getBitsAsInteger(IS_REPLY_MESSAGE_OFFSET, IS_REPLAY_MESSAGE_BIT));
		map.put(
				IS_DELIVERY,
				getBitsAsInteger(IS_DELIVERY_OFFSET,
						IS_DELIVERY_BIT));
		map.put(
				IS_SUBMISSION,
				getBitsAsInteger(IS_SUBMISSION_OFFSET,
						IS_SUBMISSION_BIT));
		map.put(ATTEMPT_TYPE, getUbyteAsInteger(ATTEMPT_TYPE_OFFSET));
		map.put(SM_TYPE, getUbyteAsInteger(SM_TYPE_OFFSET));
		map.put(PROTOCOL_ID, getUbyteAsInteger(PROTOCOL_ID_OFFSET));
		map.put(BEARER_TYPE_USED, getUbyteAsInteger(BEARER_TYPE_USED_OFFSET));

		// The type-of-address entry is added only alongside a non-null address, so an all-zero
		// address field drops both keys even when its type byte is set.
		if ((s = getAsString(DESTINATION_ADDRESS_OFFSET, 16)) != null) {
			map.put(DESTINATION_TYPE_OF_ADDRESS,
					getTypeOfAddressAsString(DESTINATION_TYPE_OF_ADDRESS_OFFSET));
			map.put(DESTINATION_ADDRESS, s);
		}
		if ((s = getAsString(DESTINATION_IMSI_OFFSET, 16)) != null) {
			map.put(DESTINATION_IMSI, s);
		}
		Object o;
		// The value is an Integer or a String, depending on whether the text parses.
		if ((o = getStringAsInteger(DESTINATION_LOGICAL_SME_OFFSET, 2)) != null) {
			map.put(DESTINATION_LOGICAL_SME, o);
		}
		if ((s = getAsString(DESTINATION_MSC_ADDRESS_OFFSET, 16)) != null) {
			map.put(DESTINATION_MSC_TYPE_OF_ADDRESS,
					getTypeOfAddressAsString(DESTINATION_MSC_TYPE_OF_ADDRESS_OFFSET));
			map.put(DESTINATION_MSC_ADDRESS, s);
		}
		if ((s = getAsString(ORIGINATING_ADDRESS_OFFSET, 16)) != null) {
			map.put(ORIGINATING_TYPE_OF_ADDRESS,
					getTypeOfAddressAsString(ORIGINATING_TYPE_OF_ADDRESS_OFFSET));
			map.put(ORIGINATING_ADDRESS, s);
		}
		if ((s = getAsString(ORIGINATING_IMSI_OFFSET, 16)) != null) {
			map.put(ORIGINATING_IMSI, s);
		}
		if ((o = getStringAsInteger(ORIGINATING_LOGICAL_SME_OFFSET, 2)) != null) {
			map.put(ORIGINATING_LOGICAL_SME, o);
		}
		if ((o = getStringAsInteger(BILLING_ACCOUNT_ID_OFFSET, 4)) != null) {
			map.put(BILLING_ACCOUNT_ID, o);
		}
		if ((s = getAsString(ORIGINATING_MSC_ADDRESS_OFFSET, 16)) != null) {
			map.put(ORIGINATING_MSC_TYPE_OF_ADDRESS,
					getTypeOfAddressAsString(ORIGINATING_MSC_TYPE_OF_ADDRESS_OFFSET));
			map.put(ORIGINATING_MSC_ADDRESS, s);
		}
		return map;
	}

	@Override
	public String toString() {
		// Lists the same wire fields as getAsMap, but omits InvokeKey and the three flag bits.
		// Logical SME and billing are printed as raw text, and the message type is printed by
		// name. A missing id appears as "null", because StringBuilder.append(String) writes that
		// for null.
		String lineSep = System.getProperty("line.separator", "\n");
		StringBuilder buffer = new StringBuilder();

		buffer.append(OPERATION_REFERENCE).append("=")
				.append(getOperationReference()).append(lineSep);
		buffer.append(MESSAGE_TYPE).append("=").append(getMessageTypeAsString())
				.append(lineSep);
		buffer.append(OPERATION_CODE).append("=").append(getOperationCode())
				.append(lineSep);

		buffer.append(PPTAP_VERSION).append("=").append(getUbyte(PPTAP_VERSION_OFFSET)).append(lineSep);
		buffer.append(SMSC_ID).append("=").append(getSMSCId()).append(lineSep);
		buffer.append(MODULE_ID).append("=").append(getModuleId()).append(lineSep);
		buffer.append(INVOKE_ID).append("=").append(getInvokeId()).append(lineSep);
		buffer.append(PRE_PAY_ACTION).append("=").append(getUbyte(PRE_PAY_ACTION_OFFSET)).append(lineSep);
		buffer.append(CHARGING_INFORMATION).append("=").append(getUbyte(CHARGING_INFORMATION_OFFSET)).append(lineSep);
		buffer.append(ATTEMPT_TYPE).append("=").append(getUbyte(ATTEMPT_TYPE_OFFSET)).append(lineSep);
		buffer.append(SM_TYPE).append("=").append(getUbyte(SM_TYPE_OFFSET)).append(lineSep);
		buffer.append(PROTOCOL_ID).append("=").append(getUbyte(PROTOCOL_ID_OFFSET)).append(lineSep);
		buffer.append(BEARER_TYPE_USED).append("=").append(getUbyte(BEARER_TYPE_USED_OFFSET)).append(lineSep);

		String s;
		if ((s = getAsString(DESTINATION_ADDRESS_OFFSET, 16)) != null) {
			buffer.append(DESTINATION_TYPE_OF_ADDRESS).append("=")
					.append(getTypeOfAddressAsString(DESTINATION_TYPE_OF_ADDRESS_OFFSET))
					.append(lineSep);
			buffer.append(DESTINATION_ADDRESS).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(DESTINATION_IMSI_OFFSET, 16)) != null) {
			buffer.append(DESTINATION_IMSI).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(DESTINATION_LOGICAL_SME_OFFSET, 2)) != null) {
			buffer.append(DESTINATION_LOGICAL_SME).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(DESTINATION_MSC_ADDRESS_OFFSET, 16)) != null) {
			buffer.append(DESTINATION_MSC_TYPE_OF_ADDRESS).append("=")
					.append(getTypeOfAddressAsString(DESTINATION_MSC_TYPE_OF_ADDRESS_OFFSET))
					.append(lineSep);
			buffer.append(DESTINATION_MSC_ADDRESS).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(ORIGINATING_ADDRESS_OFFSET, 16)) != null) {
			buffer.append(ORIGINATING_TYPE_OF_ADDRESS)
					.append("=")
					.append(getTypeOfAddressAsString(ORIGINATING_TYPE_OF_ADDRESS_OFFSET))
					.append(lineSep);
			buffer.append(ORIGINATING_ADDRESS).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(ORIGINATING_IMSI_OFFSET, 16)) != null) {
			buffer.append(ORIGINATING_IMSI).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(ORIGINATING_LOGICAL_SME_OFFSET, 2)) != null) {
			buffer.append(ORIGINATING_LOGICAL_SME).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(BILLING_ACCOUNT_ID_OFFSET, 4)) != null) {
			buffer.append(BILLING_ACCOUNT_ID).append("=").append(s)
					.append(lineSep);
		}
		if ((s = getAsString(ORIGINATING_MSC_ADDRESS_OFFSET, 16)) != null) {
			buffer.append(ORIGINATING_MSC_TYPE_OF_ADDRESS).append("=")
					.append(getTypeOfAddressAsString(ORIGINATING_MSC_TYPE_OF_ADDRESS_OFFSET))
					.append(lineSep);
			buffer.append(ORIGINATING_MSC_ADDRESS).append("=").append(s)
					.append(lineSep);
		}

		return buffer.toString();
	}

	/**
	 * Converts a byte array to an ascii string,
	 * replacing all non-printable characters with an underscore.
	 *
	 * @param bytes
	 *            The byte array
	 * @param off
	 *            The offset in the array
	 * @param len
	 *            The length of the data
	 * @return The String representation
	 */
	public static String printableAsciiToString(final byte[] bytes, final int off, final int len) {
		char[] chars = new char[len];
		for (int i = 0; i < len; i++) {
			// Bytes are signed, so 0x80..0xFF arrive negative and fail the range test just like
			// control characters: 0xC3 becomes -61 and is replaced with '_', while 'A' (65) is
			// kept.
			int b = bytes[off + i];
			if ((b < 32) || (b > 126)) {
				b = '_';
			}
			chars[i] = (char) b;
		}
		return new String(chars);
	}
}
