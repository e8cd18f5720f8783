/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.encoders;

import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.encoders.exception.EncodingException;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** BER encoder of a filled type, definite lengths or, for constructed elements, indefinite ones. */
class BerEncoder implements IEncoder {
	private final boolean indefiniteLength;

	BerEncoder(boolean indefiniteLength) {
		this.indefiniteLength = indefiniteLength;
	}

	@Override
	public byte[] encode(DUType dataUnit) throws EncodingException {
		if (!dataUnit.isPresent()) {
			throw new EncodingException("Type " + dataUnit.getName() + " has no values to encode");
		}
		return write(dataUnit);
	}

	private byte[] write(DUType type) {
		List<DUType.Tag> tags = type.getTags();
		byte[] encoding;
		switch (type.getKind()) {
		case CHOICE:
			encoding = write(type.getChosen());
			break;
		case ANY:
			encoding = type.getContent();
			break;
		case SEQUENCE:
		case SET:
			encoding = writeConstructed(type, type.getComponents());
			break;
		case SEQUENCE_OF:
		case SET_OF:
			encoding = writeConstructed(type, type.getItems());
			break;
		default:
			encoding = writeElement(type, false, type.getContent());
		}
		for (int i = tags.size() - 1; i >= 0; i--) {
			if (tags.get(i).isExplicit()) {
				encoding = ASN1EncoderHelper.encodeTLV(tags.get(i).tagClass, true, tags.get(i).number, encoding, indefiniteLength);
			}
		}
		return encoding;
	}

	private byte[] writeConstructed(DUType type, List<DUType> parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (DUType part : parts) {
			if (part.isPresent()) {
				body.writeBytes(write(part));
			}
		}
		return writeElement(type, true, body.toByteArray());
	}

	/** The element of the type itself, under its universal tag or the implicit tag that replaces it. */
	private byte[] writeElement(DUType type, boolean constructed, byte[] content) {
		List<DUType.Tag> tags = type.getTags();
		DUType.Tag last = tags.isEmpty() ? null : tags.get(tags.size() - 1);
		if (last != null && !last.isExplicit()) {
			return ASN1EncoderHelper.encodeTLV(last.tagClass, constructed, last.number, content, indefiniteLength);
		}
		return ASN1EncoderHelper.encodeTLV(0, constructed, type.getUniversalTag(), content, indefiniteLength);
	}
}
