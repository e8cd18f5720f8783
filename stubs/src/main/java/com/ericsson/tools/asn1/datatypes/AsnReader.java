/* Stand-in for the ASN.1 tools, written from its callers: reads the ASN.1 module notation that the types need. */
package com.ericsson.tools.asn1.datatypes;

import com.ericsson.tools.asn1.DUModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the modules of one ASN.1 text: type assignments with SEQUENCE, SET, CHOICE, SEQUENCE OF,
 * SET OF, tags, INTEGER, ENUMERATED, BOOLEAN, NULL, OCTET STRING, BIT STRING, OBJECT IDENTIFIER,
 * ANY, the character string and time types, SIZE and value range constraints, and IMPORTS.
 * Value assignments are skipped.
 */
public class AsnReader {
	private static final Map<String, Integer> STRING_TYPES = new HashMap<>();
	static {
		String[] names = { "UTF8String", "NumericString", "PrintableString", "TeletexString", "T61String",
				"VideotexString", "IA5String", "UTCTime", "GeneralizedTime", "GraphicString", "VisibleString",
				"ISO646String", "GeneralString", "UniversalString", "BMPString", "ObjectDescriptor" };
		int[] numbers = { 12, 18, 19, 20, 20, 21, 22, 23, 24, 25, 26, 26, 27, 28, 30, 7 };
		for (int i = 0; i < names.length; i++) {
			STRING_TYPES.put(names[i], numbers[i]);
		}
	}

	private final String fileName;
	private final List<String> tokens = new ArrayList<>();
	private final List<Integer> lines = new ArrayList<>();
	private int pos;
	private boolean implicitTags;
	private boolean automaticTags;

	public AsnReader(String text, String fileName) {
		this.fileName = fileName;
		int line = 1;
		for (int i = 0; i < text.length();) {
			char c = text.charAt(i);
			int end = i + 1;
			if (text.startsWith("--", i)) {
				int close = text.indexOf("--", i + 2);
				int newLine = text.indexOf('\n', i);
				end = newLine >= 0 && (close < 0 || newLine < close) ? newLine : close >= 0 ? close + 2 : text.length();
			} else if (text.startsWith("/*", i)) {
				end = text.indexOf("*/", i + 2) < 0 ? text.length() : text.indexOf("*/", i + 2) + 2;
			} else if (text.startsWith("::=", i) || text.startsWith("...", i)) {
				end = i + 3;
			} else if (text.startsWith("..", i)) {
				end = i + 2;
			} else if (c == '"' || c == '\'') {
				end = text.indexOf(c, i + 1) < 0 ? text.length() : text.indexOf(c, i + 1) + 1;
				end += c == '\'' && end < text.length() && Character.isLetter(text.charAt(end)) ? 1 : 0;
			} else if (Character.isLetterOrDigit(c) || c == '-') {
				while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
						|| text.charAt(end) == '-' && !text.startsWith("--", end))) {
					end++;
				}
			}
			if (!Character.isWhitespace(c) && !text.startsWith("--", i) && !text.startsWith("/*", i)) {
				tokens.add(text.substring(i, end));
				lines.add(line);
			}
			for (int j = i; j < end; j++) {
				line += text.charAt(j) == '\n' ? 1 : 0;
			}
			i = end;
		}
	}

	public List<DUModule> readModules() {
		List<DUModule> modules = new ArrayList<>();
		while (pos < tokens.size()) {
			modules.add(readModule());
		}
		return modules;
	}

	private DUModule readModule() {
		String moduleName = next();
		if (peek("{")) {
			skipBalanced();
		}
		expect("DEFINITIONS");
		implicitTags = false;
		automaticTags = false;
		while (!accept("::=")) {
			String word = next();
			implicitTags |= word.equals("IMPLICIT") || word.equals("AUTOMATIC");
			automaticTags |= word.equals("AUTOMATIC");
		}
		expect("BEGIN");
		Map<String, String> imports = new HashMap<>();
		Map<String, DUType> types = new LinkedHashMap<>();
		if (accept("EXPORTS")) {
			while (!accept(";")) {
				next();
			}
		}
		if (accept("IMPORTS")) {
			List<String> symbols = new ArrayList<>();
			while (!accept(";")) {
				if (peek("{")) {
					skipBalanced();
				} else if (accept("FROM")) {
					String from = next();
					for (String symbol : symbols) {
						imports.put(symbol, from);
					}
					symbols.clear();
				} else if (!accept(",")) {
					symbols.add(next());
				}
			}
		}
		while (!accept("END")) {
			String left = next();
			if (accept("::=")) {
				DUType type = readType();
				type.name = left;
				types.put(left, type);
			} else {
				readType();
				expect("::=");
				if (peek("{")) {
					skipBalanced();
				} else {
					next();
				}
			}
		}
		return new DUModule(moduleName, types, imports);
	}

	private DUType readType() {
		List<DUType.Tag> tags = new ArrayList<>();
		while (accept("[")) {
			int tagClass = accept("UNIVERSAL") ? 0 : accept("APPLICATION") ? 0x40 : accept("PRIVATE") ? 0xC0 : 0x80;
			int number = Integer.parseInt(next());
			expect("]");
			Boolean explicit = accept("IMPLICIT") ? Boolean.FALSE : accept("EXPLICIT") ? Boolean.TRUE : null;
			tags.add(new DUType.Tag(tagClass, number, explicit, implicitTags));
		}
		DUType type = readBaseType();
		type.tags.addAll(0, tags);
		while (peek("(")) {
			readConstraint(type);
		}
		return type;
	}

	private DUType readBaseType() {
		String word = next();
		DUType type;
		switch (word) {
		case "SEQUENCE":
		case "SET":
			boolean sequence = word.equals("SEQUENCE");
			if (peek("{")) {
				type = new DUType(sequence ? DUType.Kind.SEQUENCE : DUType.Kind.SET, sequence ? 16 : 17);
				readComponents(type);
				return type;
			}
			type = new DUType(sequence ? DUType.Kind.SEQUENCE_OF : DUType.Kind.SET_OF, sequence ? 16 : 17);
			while (!accept("OF")) {
				if (accept("SIZE")) {
					type.size = readRange();
				} else {
					readConstraint(type);
				}
			}
			if (Character.isLowerCase(peek().charAt(0))) {
				next();
			}
			type.element = readType();
			return type;
		case "CHOICE":
			type = new DUType(DUType.Kind.CHOICE, -1);
			readComponents(type);
			return type;
		case "INTEGER":
			type = new DUType(DUType.Kind.INTEGER, 2);
			type.namedValues = peek("{") ? readNamedNumbers() : null;
			return type;
		case "ENUMERATED":
			type = new DUType(DUType.Kind.ENUMERATED, 10);
			type.namedValues = readNamedNumbers();
			return type;
		case "BOOLEAN":
			return new DUType(DUType.Kind.BOOLEAN, 1);
		case "NULL":
			return new DUType(DUType.Kind.NULL, 5);
		case "OCTET":
			expect("STRING");
			return new DUType(DUType.Kind.OCTET_STRING, 4);
		case "BIT":
			expect("STRING");
			if (peek("{")) {
				skipBalanced();
			}
			return new DUType(DUType.Kind.BIT_STRING, 3);
		case "OBJECT":
			expect("IDENTIFIER");
			return new DUType(DUType.Kind.OBJECT_IDENTIFIER, 6);
		case "ANY":
			if (accept("DEFINED")) {
				expect("BY");
				next();
			}
			return new DUType(DUType.Kind.ANY, -1);
		default:
			if (STRING_TYPES.containsKey(word)) {
				return new DUType(DUType.Kind.STRING, STRING_TYPES.get(word));
			}
			if (!Character.isUpperCase(word.charAt(0))) {
				throw error("a type expected", pos - 1);
			}
			type = new DUType(DUType.Kind.REFERENCE, -1);
			if (accept(".")) {
				type.referenceModule = word;
				word = next();
			}
			type.reference = word;
			if (peek("{")) {
				skipBalanced();
			}
			return type;
		}
	}

	/** The fields or alternatives in braces; extension markers and version brackets are passed over. */
	private void readComponents(DUType type) {
		expect("{");
		while (!accept("}")) {
			if (accept(",") || accept("...")) {
				continue;
			}
			if (peek("[") && tokens.get(pos + 1).equals("[") || peek("]") && tokens.get(pos + 1).equals("]")) {
				pos += 2;
				continue;
			}
			String name = next();
			DUType component = readType();
			component.name = name;
			if (accept("OPTIONAL")) {
				component.optional = true;
			} else if (accept("DEFAULT")) {
				component.optional = true;
				if (peek("{")) {
					skipBalanced();
				} else {
					next();
				}
			}
			type.components.add(component);
		}
		boolean untagged = true;
		for (DUType component : type.components) {
			untagged &= component.tags.isEmpty();
		}
		for (int i = 0; automaticTags && untagged && i < type.components.size(); i++) {
			type.components.get(i).tags.add(new DUType.Tag(0x80, i, null, true));
		}
	}

	/** Named numbers or enumeration items; items without a number take the lowest ones not used. */
	private Map<String, Long> readNamedNumbers() {
		Map<String, Long> named = new LinkedHashMap<>();
		Set<Long> used = new HashSet<>();
		expect("{");
		while (!accept("}")) {
			if (accept(",") || accept("...")) {
				continue;
			}
			String name = next();
			Long number = null;
			if (accept("(")) {
				number = Long.valueOf(next());
				expect(")");
				used.add(number);
			}
			named.put(name, number);
		}
		long free = 0;
		for (Map.Entry<String, Long> entry : named.entrySet()) {
			while (entry.getValue() == null && used.contains(free)) {
				free++;
			}
			if (entry.getValue() == null) {
				entry.setValue(free++);
			}
		}
		return named;
	}

	/** A constraint in parentheses: SIZE and value ranges are kept, anything else is passed over. */
	private void readConstraint(DUType type) {
		expect("(");
		if (accept("SIZE")) {
			type.size = readRange();
		} else {
			Long[] bounds = readBounds();
			type.range = bounds != null ? bounds : type.range;
		}
		skipToClose();
	}

	private Long[] readRange() {
		expect("(");
		Long[] bounds = readBounds();
		skipToClose();
		return bounds;
	}

	private Long[] readBounds() {
		if (!peek().matches("-?\\d+|MIN|MAX")) {
			return null;
		}
		String low = next();
		String high = accept("..") ? next() : low;
		return new Long[] { bound(low), bound(high) };
	}

	private static Long bound(String value) {
		return value.matches("-?\\d+") ? Long.valueOf(value) : null;
	}

	private void skipToClose() {
		for (int depth = 1; depth > 0;) {
			String token = next();
			depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
		}
	}

	private void skipBalanced() {
		int depth = 0;
		do {
			String token = next();
			depth += token.equals("{") ? 1 : token.equals("}") ? -1 : 0;
		} while (depth > 0);
	}

	private String peek() {
		if (pos >= tokens.size()) {
			throw error("unexpected end", tokens.size() - 1);
		}
		return tokens.get(pos);
	}

	private boolean peek(String token) {
		return pos < tokens.size() && tokens.get(pos).equals(token);
	}

	private boolean accept(String token) {
		if (peek(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token)) {
			throw error("'" + token + "' expected", pos);
		}
	}

	private String next() {
		String token = peek();
		pos++;
		return token;
	}

	private IllegalArgumentException error(String message, int at) {
		at = Math.max(0, Math.min(at, tokens.size() - 1));
		return new IllegalArgumentException(fileName + ", line " + (tokens.isEmpty() ? 1 : lines.get(at)) + ": " + message
				+ (tokens.isEmpty() ? "" : " at '" + tokens.get(at) + "'"));
	}
}
