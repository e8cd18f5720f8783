/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.util;

import com.logica.smpp.SmppObject;
import java.nio.charset.StandardCharsets;

/** Bytes that SMPP values are appended to and removed from the front of. */
public class ByteBuffer extends SmppObject {
	private final org.smpp.util.ByteBuffer buffer;

	public ByteBuffer() {
		this(new org.smpp.util.ByteBuffer());
	}

	public ByteBuffer(byte[] bytes) {
		this(new org.smpp.util.ByteBuffer(bytes));
	}

	/** Stands for the buffer of org.smpp; both see the same bytes. */
	public ByteBuffer(org.smpp.util.ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/** The buffer of org.smpp that this one stands for. */
	public org.smpp.util.ByteBuffer buffer() {
		return buffer;
	}

	public byte[] getBuffer() {
		return buffer.getBuffer();
	}

	public int length() {
		return buffer.length();
	}

	public void appendByte(byte b) {
		buffer.appendByte(b);
	}

	/** Appends the string and a terminating zero. */
	public void appendCString(String string) {
		buffer.appendCString(string);
	}

	public void appendString(String string) {
		buffer.appendString(string);
	}

	public void appendBuffer(ByteBuffer other) {
		buffer.appendBuffer(other == null ? null : other.buffer);
	}

	public byte removeByte() throws NotEnoughDataInByteBufferException {
		return call(buffer::removeByte);
	}

	public String removeCString() throws NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException {
		return call(buffer::removeCString);
	}

	public ByteBuffer removeBuffer(int count) throws NotEnoughDataInByteBufferException {
		return new ByteBuffer(call(() -> buffer.removeBuffer(count)));
	}

	/** The bytes as text, one character a byte. */
	@Override
	public String toString() {
		byte[] bytes = buffer.getBuffer();
		return bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
