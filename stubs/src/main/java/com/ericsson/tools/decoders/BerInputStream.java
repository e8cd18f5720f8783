/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.decoders;

import com.ericsson.tools.encoders.ASN1EncoderHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** A stream of BER elements, of definite or indefinite length. */
public class BerInputStream extends FilterInputStream {

	/** One element: its identifier, and its contents octets or, when constructed, the elements inside. */
	static class Element {
		int tagClass;
		boolean constructed;
		int number;
		byte[] content;
		List<Element> children;

		List<Element> children() throws IOException {
			if (!constructed) {
				throw new IOException("Primitive element [" + number + "] where a constructed one is expected");
			}
			return children;
		}

		/** The contents octets; those of a constructed string are joined. */
		byte[] contents() throws IOException {
			if (!constructed) {
				return content;
			}
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			for (Element child : children) {
				joined.writeBytes(child.contents());
			}
			return joined.toByteArray();
		}

		/** The element encoded again, with definite lengths. */
		byte[] encoded() {
			if (!constructed) {
				return ASN1EncoderHelper.encodeTLV(tagClass, false, number, content, false);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Element child : children) {
				body.writeBytes(child.encoded());
			}
			return ASN1EncoderHelper.encodeTLV(tagClass, true, number, body.toByteArray(), false);
		}
	}

	public BerInputStream(InputStream in) {
		super(in);
	}

	Element readElement() throws IOException {
		Element element = new Element();
		int b = readOctet();
		element.tagClass = b & 0xC0;
		element.constructed = (b & 0x20) != 0;
		element.number = b & 0x1F;
		if (element.number == 0x1F) {
			element.number = 0;
			do {
				b = readOctet();
				element.number = element.number << 7 | b & 0x7F;
			} while ((b & 0x80) != 0);
		}
		int length = readOctet();
		if (length == 0x80) {
			if (!element.constructed) {
				throw new IOException("Indefinite length of a primitive element");
			}
			element.children = new ArrayList<>();
			for (Element child = readElement(); child.tagClass != 0 || child.number != 0; child = readElement()) {
				element.children.add(child);
			}
			return element;
		}
		if (length > 0x80) {
			int octets = length & 0x7F;
			if (octets > 4) {
				throw new IOException("Length of " + octets + " octets");
			}
			length = 0;
			for (int i = 0; i < octets; i++) {
				length = length << 8 | readOctet();
			}
		}
		byte[] content = readNBytes(length);
		if (content.length < length) {
			throw new EOFException("Element [" + element.number + "] ends early");
		}
		if (element.constructed) {
			element.children = new ArrayList<>();
			BerInputStream inner = new BerInputStream(new ByteArrayInputStream(content));
			while (inner.available() > 0) {
				element.children.add(inner.readElement());
			}
		} else {
			element.content = content;
		}
		return element;
	}

	private int readOctet() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException("End of BER stream");
		}
		return b;
	}
}
