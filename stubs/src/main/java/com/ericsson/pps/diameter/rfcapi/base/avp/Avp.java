/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An AVP as RFC 6733 section 4.1 lays it out: code, flags (V, M, P), 24 bit length, the vendor id
 * when V is set, the data, and padding to a multiple of four octets.
 * The data is kept in its encoded form; the typed getters and setters convert.
 */
public class Avp {
	/** Data type codes, in the order of RFC 6733 section 4.2 and 4.3. */
	public static final int OCTET_STRING = 0, INTEGER32 = 1, INTEGER64 = 2, UNSIGNED32 = 3, UNSIGNED64 = 4,
			FLOAT32 = 5, FLOAT64 = 6, GROUPED = 7, ADDRESS = 8, TIME = 9, UTF8STRING = 10, DIAMETER_IDENTITY = 11,
			DIAMETER_URI = 12, ENUMERATED = 13;
	public static final int FLAG_V = 0x80, FLAG_M = 0x40, FLAG_P = 0x20;

	/** Base and credit-control AVPs that are Grouped, so that received ones decode as such. */
	private static final int[] GROUPED_CODES = { 260, 279, 284, 297, 413, 423, 430, 431, 437, 440, 443, 445, 446,
			456, 458, 873, 874 };

	private int code;
	private int vendorId;
	private int flags = FLAG_M;
	private byte[] data = new byte[0];
	private int type = OCTET_STRING;
	private String name;

	public Avp() {
	}

	public Avp(int code) {
		this(code, 0);
	}

	public Avp(int code, int vendorId) {
		this.code = code;
		setVendorId(vendorId);
		if (vendorId == 0 && Arrays.binarySearch(GROUPED_CODES, code) >= 0) {
			type = GROUPED;
		}
	}

	/** A copy of the other AVP: header, data and type. */
	public Avp(Avp other) {
		code = other.code;
		vendorId = other.vendorId;
		flags = other.flags;
		data = other.data.clone();
		type = other.type;
		name = other.name;
	}

	public int getAvpCode() {
		return code;
	}

	public void setAvpCode(int code) {
		this.code = code;
	}

	public int getVendorId() {
		return vendorId;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
		flags = vendorId != 0 ? flags | FLAG_V : flags & ~FLAG_V;
	}

	public boolean getMBit() {
		return (flags & FLAG_M) != 0;
	}

	public void setMBit(boolean on) {
		flags = on ? flags | FLAG_M : flags & ~FLAG_M;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = (flags & ~FLAG_V) | (vendorId != 0 ? FLAG_V : 0);
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	protected void setType(int type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return data.length;
	}

	/** Header and data, without the padding. */
	public int getLength() {
		return (vendorId != 0 ? 12 : 8) + data.length;
	}

	/** The octets that the AVP takes in a message, padding included. */
	public int getTotalSize() {
		return (getLength() + 3) & ~3;
	}

	public void setData(byte[] value) {
		data = value == null ? new byte[0] : value;
	}

	public void setData(String value) {
		data = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
	}

	public void setData(int value) {
		data = ByteBuffer.allocate(4).putInt(value).array();
	}

	public void setData(long value) {
		data = ByteBuffer.allocate(8).putLong(value).array();
	}

	public void setData(float value) {
		data = ByteBuffer.allocate(4).putFloat(value).array();
	}

	public void setData(double value) {
		data = ByteBuffer.allocate(8).putDouble(value).array();
	}

	/** Makes this a Grouped AVP holding the one AVP. */
	public void setData(Avp avp) {
		setData(Arrays.asList(avp));
	}

	/** Makes this a Grouped AVP holding the AVPs in order. */
	public void setData(List<Avp> avps) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DataOutputStream dos = new DataOutputStream(out);
			for (Avp avp : avps) {
				avp.writeAvp(dos);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		data = out.toByteArray();
		type = GROUPED;
	}

	private ByteBuffer fixed(int size) throws AvpDataException {
		if (data.length != size) {
			throw new AvpDataException("AVP " + code + ": data length " + data.length + ", expected " + size);
		}
		return ByteBuffer.wrap(data);
	}

	public int getAsInt() throws AvpDataException {
		return fixed(4).getInt();
	}

	public long getAsLong() throws AvpDataException {
		return data.length == 4 ? getAsInt() : fixed(8).getLong();
	}

	public long getAsUint() throws AvpDataException {
		return getAsInt() & 0xFFFFFFFFL;
	}

	public BigInteger getAsUlong() throws AvpDataException {
		return new BigInteger(1, fixed(8).array());
	}

	public float getAsFloat() throws AvpDataException {
		return fixed(4).getFloat();
	}

	public double getAsDouble() throws AvpDataException {
		return fixed(8).getDouble();
	}

	public String getAsUTF8String() throws AvpDataException {
		return new String(data, StandardCharsets.UTF_8);
	}

	/** The AVPs inside a Grouped AVP. */
	public List<Avp> getDataAsGroup() throws AvpDataException {
		List<Avp> list = new ArrayList<Avp>();
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
		try {
			while (in.available() > 0) {
				Avp avp = readAvp(in);
				if (avp == null) {
					throw new IOException("truncated AVP");
				}
				list.add(avp);
			}
		} catch (IOException e) {
			throw new AvpDataException("AVP " + code + " is not a valid Grouped AVP: " + e.getMessage());
		}
		return list;
	}

	/** The whole AVP as it stands in a message, padding included. */
	public byte[] getCompleteAvp() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(getTotalSize());
		try {
			writeAvp(new DataOutputStream(out));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public void writeAvp(DataOutputStream out) throws IOException {
		out.writeInt(code);
		out.writeInt(((flags & 0xFF) << 24) | getLength());
		if (vendorId != 0) {
			out.writeInt(vendorId);
		}
		out.write(data);
		for (int i = getLength(); i < getTotalSize(); i++) {
			out.write(0);
		}
	}

	/** Reads one AVP and its padding; returns null at the end of the stream. */
	public static Avp readAvp(DataInputStream in) throws IOException, AvpDataException {
		int avpCode;
		try {
			avpCode = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		int word = in.readInt();
		int flags = word >>> 24, length = word & 0xFFFFFF;
		int vendor = (flags & FLAG_V) != 0 ? in.readInt() : 0;
		int dataLength = length - (vendor != 0 || (flags & FLAG_V) != 0 ? 12 : 8);
		if (dataLength < 0) {
			throw new AvpDataException("Bad AVP length " + length + " for AVP " + avpCode);
		}
		byte[] value = new byte[dataLength];
		in.readFully(value);
		in.skipBytes((4 - (length & 3)) & 3);
		Avp avp = new Avp(avpCode, vendor);
		avp.flags = flags;
		avp.data = value;
		return avp;
	}

	/** AVPs are equal when code and vendor id are; a message finds and removes its AVPs by them. */
	public boolean equals(Object o) {
		return o instanceof Avp && ((Avp) o).code == code && ((Avp) o).vendorId == vendorId;
	}

	public int hashCode() {
		return code * 31 + vendorId;
	}

	public String toString() {
		return "AVP(code=" + code + (vendorId != 0 ? ",vendor=" + vendorId : "") + ",flags=" + flags + ",length="
				+ data.length + ")";
	}
}
