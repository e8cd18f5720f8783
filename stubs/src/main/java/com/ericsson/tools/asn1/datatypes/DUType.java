/* Stand-in for the ASN.1 tools, written from its callers: an ASN.1 type, and the copy of it that is filled with values. */
package com.ericsson.tools.asn1.datatypes;

import com.ericsson.tools.asn1.exceptions.InvalidParameterValueException;
import com.ericsson.tools.asn1.exceptions.ParameterNotSetException;
import com.ericsson.tools.encoders.ASN1EncoderHelper;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * A type of an ASN.1 module. Values are given by path: the type's name, then the field names
 * joined by dots ("Msg.open.sessionID"), and the 1-based index of each SEQUENCE OF item
 * ("Msg.list.1.value"). INTEGER takes numbers or named numbers, ENUMERATED numbers or names,
 * OCTET STRING bytes or hex text, BIT STRING text of 0 and 1, OBJECT IDENTIFIER dotted text.
 */
public class DUType {
	public enum Kind {
		SEQUENCE, SET, SEQUENCE_OF, SET_OF, CHOICE, INTEGER, ENUMERATED, BOOLEAN, NULL, OCTET_STRING, BIT_STRING,
		OBJECT_IDENTIFIER, STRING, ANY, REFERENCE
	}

	/** A tag; tagClass is the class bits of the identifier octet (0x00, 0x40, 0x80 or 0xC0). */
	public static final class Tag {
		public final int tagClass;
		public final int number;
		private final Boolean explicit;
		private final boolean implicitDefault;

		Tag(int tagClass, int number, Boolean explicit, boolean implicitDefault) {
			this.tagClass = tagClass;
			this.number = number;
			this.explicit = explicit;
			this.implicitDefault = implicitDefault;
		}

		public boolean isExplicit() {
			return explicit != null ? explicit : !implicitDefault;
		}
	}

	String name;
	final Kind kind;
	final int universalTag;
	List<Tag> tags = new ArrayList<>();
	final List<DUType> components = new ArrayList<>();
	DUType element;
	Map<String, Long> namedValues;
	Long[] range;
	Long[] size;
	boolean optional;
	String reference;
	String referenceModule;
	private DUType target;

	private boolean present;
	private byte[] content;
	private List<DUType> items;
	private DUType chosen;

	DUType(Kind kind, int universalTag) {
		this.kind = kind;
		this.universalTag = universalTag;
	}

	/** Links the type references in this type to their definitions. */
	public void resolve(BiFunction<String, String, DUType> lookup) {
		if (kind == Kind.REFERENCE) {
			target = lookup.apply(referenceModule, reference);
		}
		for (DUType component : components) {
			component.resolve(lookup);
		}
		if (element != null) {
			element.resolve(lookup);
		}
	}

	/** A copy with no values and with the type references replaced by the types they name. */
	public DUType copy() {
		DUType copy;
		List<Tag> allTags = new ArrayList<>(tags);
		if (kind == Kind.REFERENCE) {
			if (target == null) {
				throw new IllegalStateException("Type " + reference + " is not resolved");
			}
			copy = target.copy();
			allTags.addAll(copy.tags);
			copy.range = range != null ? range : copy.range;
			copy.size = size != null ? size : copy.size;
		} else {
			copy = new DUType(kind, universalTag);
			copy.namedValues = namedValues;
			copy.range = range;
			copy.size = size;
			for (DUType component : components) {
				copy.components.add(component.copy());
			}
			copy.element = element != null ? element.copy() : null;
		}
		copy.name = name;
		copy.optional = optional;
		copy.tags = normalize(allTags, copy.kind);
		return copy;
	}

	/**
	 * Tags outermost first. An implicit tag replaces the identifier of what it tags, so in the
	 * result only the innermost tag can be implicit. A tag on an untagged CHOICE or ANY is explicit.
	 */
	private static List<Tag> normalize(List<Tag> tags, Kind kind) {
		LinkedList<Tag> result = new LinkedList<>();
		for (int i = tags.size() - 1; i >= 0; i--) {
			Tag tag = tags.get(i);
			boolean explicit = tag.isExplicit() || result.isEmpty() && (kind == Kind.CHOICE || kind == Kind.ANY);
			if (explicit || result.isEmpty()) {
				result.addFirst(new Tag(tag.tagClass, tag.number, explicit, false));
			} else {
				result.set(0, new Tag(tag.tagClass, tag.number, result.getFirst().isExplicit(), false));
			}
		}
		return result;
	}

	/**
	 * Fills this copy from the parameters keyed by path. With validate, the values must also meet the
	 * size and value constraints and enumerations of their fields.
	 */
	public void populateValues(Map<String, ?> values, boolean validate) throws ParameterNotSetException,
			InvalidParameterValueException {
		Set<String> given = new HashSet<>();
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			if (entry.getValue() != null) {
				String key = entry.getKey();
				for (int i = key.indexOf('.'); i >= 0; i = key.indexOf('.', i + 1)) {
					given.add(key.substring(0, i));
				}
				given.add(key);
			}
		}
		fill(name, values, given, validate);
	}

	private void fill(String path, Map<String, ?> values, Set<String> given, boolean validate)
			throws ParameterNotSetException, InvalidParameterValueException {
		present = true;
		switch (kind) {
		case SEQUENCE:
		case SET:
			for (DUType component : components) {
				String componentPath = path + "." + component.name;
				component.present = false;
				if (given.contains(componentPath) || !component.optional) {
					component.fill(componentPath, values, given, validate);
				}
			}
			break;
		case CHOICE:
			chosen = null;
			for (DUType alternative : components) {
				if (given.contains(path + "." + alternative.name)) {
					chosen = alternative;
					alternative.fill(path + "." + alternative.name, values, given, validate);
					break;
				}
			}
			if (chosen == null) {
				throw new ParameterNotSetException("No alternative of " + path + " is set");
			}
			break;
		case SEQUENCE_OF:
		case SET_OF:
			items = new ArrayList<>();
			for (int i = 1; given.contains(path + "." + i); i++) {
				DUType item = element.copy();
				item.fill(path + "." + i, values, given, validate);
				items.add(item);
			}
			if (validate) {
				check(path, BigInteger.valueOf(items.size()), size);
			}
			break;
		default:
			Object value = values.get(path);
			if (value == null && kind != Kind.NULL) {
				throw new ParameterNotSetException("Mandatory parameter " + path + " is not set");
			}
			content = toContent(path, value, validate);
		}
	}

	private byte[] toContent(String path, Object value, boolean validate) throws InvalidParameterValueException {
		String text = value == null ? "" : value.toString().trim();
		try {
			switch (kind) {
			case INTEGER:
			case ENUMERATED:
				Long named = namedValues == null ? null : namedValues.get(text);
				BigInteger number = named != null ? BigInteger.valueOf(named) : new BigInteger(text);
				if (validate && kind == Kind.ENUMERATED && !namedValues.containsValue(number.longValue())) {
					throw new InvalidParameterValueException(path + ": " + value + " is not one of " + namedValues.keySet());
				}
				if (validate) {
					check(path, number, range);
				}
				return number.toByteArray();
			case BOOLEAN:
				if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
					throw new NumberFormatException("not a boolean");
				}
				return new byte[] { (byte) (Boolean.parseBoolean(text) ? 0xFF : 0) };
			case NULL:
				return new byte[0];
			case BIT_STRING:
				if (!text.matches("[01]*")) {
					throw new NumberFormatException("not a text of bits");
				}
				byte[] bits = new byte[1 + (text.length() + 7) / 8];
				bits[0] = (byte) ((8 - text.length() % 8) % 8);
				for (int i = 0; i < text.length(); i++) {
					bits[1 + i / 8] |= (text.charAt(i) - '0') << (7 - i % 8);
				}
				return checkSize(path, validate, text.length(), bits);
			case OBJECT_IDENTIFIER:
				byte[] encoded = new ASN1ObjectIdentifier(text).getEncoded();
				int header = (encoded[1] & 0x80) == 0 ? 2 : 2 + (encoded[1] & 0x7F);
				return Arrays.copyOfRange(encoded, header, encoded.length);
			case OCTET_STRING:
			case ANY:
				byte[] octets = value instanceof byte[] ? (byte[]) value : ASN1EncoderHelper.hex2Byte(text);
				return kind == Kind.ANY ? octets : checkSize(path, validate, octets.length, octets);
			default:
				return checkSize(path, validate, value.toString().length(), value.toString().getBytes(charset()));
			}
		} catch (IllegalArgumentException | IOException e) {
			throw new InvalidParameterValueException(path + ": " + value + " is not a valid " + kind + " (" + e.getMessage() + ")");
		}
	}

	private byte[] checkSize(String path, boolean validate, int length, byte[] content)
			throws InvalidParameterValueException {
		if (validate) {
			check(path, BigInteger.valueOf(length), size);
		}
		return content;
	}

	private static void check(String path, BigInteger value, Long[] bounds) throws InvalidParameterValueException {
		if (bounds != null && (bounds[0] != null && value.compareTo(BigInteger.valueOf(bounds[0])) < 0
				|| bounds[1] != null && value.compareTo(BigInteger.valueOf(bounds[1])) > 0)) {
			throw new InvalidParameterValueException(path + ": " + value + " is outside " + bounds[0] + ".." + bounds[1]);
		}
	}

	private Charset charset() {
		switch (universalTag) {
		case 12:
			return StandardCharsets.UTF_8;
		case 28:
			return Charset.forName("UTF-32BE");
		case 30:
			return StandardCharsets.UTF_16BE;
		default:
			return StandardCharsets.ISO_8859_1;
		}
	}

	/** The value of the contents octets of a primitive type, as populateValues takes it (ANY: the whole encoding). */
	public Object toValue(byte[] octets) throws IOException {
		switch (kind) {
		case INTEGER:
			BigInteger number = new BigInteger(octets);
			return number.bitLength() < 64 ? (Object) number.longValue() : number;
		case ENUMERATED:
			return new BigInteger(octets).intValue();
		case BOOLEAN:
			return octets.length > 0 && octets[0] != 0;
		case NULL:
			return Boolean.TRUE;
		case BIT_STRING:
			StringBuilder bits = new StringBuilder();
			for (int i = 0; i < (octets.length - 1) * 8 - octets[0]; i++) {
				bits.append((octets[1 + i / 8] >> (7 - i % 8)) & 1);
			}
			return bits.toString();
		case OBJECT_IDENTIFIER:
			return ASN1ObjectIdentifier.getInstance(ASN1EncoderHelper.encodeTLV(0, false, 6, octets, false)).getId();
		case OCTET_STRING:
		case ANY:
			return ASN1EncoderHelper.byte2Hex(octets);
		default:
			return new String(octets, charset());
		}
	}

	public String getName() {
		return name;
	}

	public Kind getKind() {
		return kind;
	}

	/** The universal tag number of the type, for types that have one. */
	public int getUniversalTag() {
		return universalTag;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public boolean isOptional() {
		return optional;
	}

	/** The fields of a SEQUENCE or SET, the alternatives of a CHOICE. */
	public List<DUType> getComponents() {
		return components;
	}

	/** The type of the items of a SEQUENCE OF or SET OF. */
	public DUType getElementType() {
		return element;
	}

	public boolean isPresent() {
		return present;
	}

	/** The contents octets of a filled primitive type (ANY: the whole encoding). */
	public byte[] getContent() {
		return content;
	}

	/** The filled items of a SEQUENCE OF or SET OF. */
	public List<DUType> getItems() {
		return items;
	}

	/** The filled alternative of a CHOICE. */
	public DUType getChosen() {
		return chosen;
	}
}
