/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.decoders;

import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.decoders.BerInputStream.Element;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BER decoder: the values of the primitive parts of an element, keyed by path. */
class BerDecoder implements IDecoder {

	@Override
	public Map<String, Object> decodeData(BerInputStream stream, DUType dataUnit) throws IOException {
		Map<String, Object> values = new HashMap<>();
		try {
			decode(dataUnit, stream.readElement(), dataUnit.getName(), values);
		} catch (RuntimeException e) {
			throw new IOException("Cannot decode " + dataUnit.getName() + ": " + e, e);
		}
		return values;
	}

	private void decode(DUType type, Element element, String path, Map<String, Object> values) throws IOException {
		boolean implicit = false;
		for (DUType.Tag tag : type.getTags()) {
			if (element.tagClass != tag.tagClass || element.number != tag.number) {
				throw unexpected(element, path);
			}
			implicit = !tag.isExplicit();
			if (tag.isExplicit()) {
				List<Element> inner = element.children();
				if (inner.size() != 1) {
					throw unexpected(element, path);
				}
				element = inner.get(0);
			}
		}
		DUType.Kind kind = type.getKind();
		if (!implicit && kind != DUType.Kind.CHOICE && kind != DUType.Kind.ANY
				&& (element.tagClass != 0 || element.number != type.getUniversalTag())) {
			throw unexpected(element, path);
		}
		switch (kind) {
		case CHOICE:
			for (DUType alternative : type.getComponents()) {
				if (matches(alternative, element)) {
					decode(alternative, element, path + "." + alternative.getName(), values);
					return;
				}
			}
			throw unexpected(element, path);
		case SEQUENCE:
			List<Element> children = element.children();
			int next = 0;
			for (DUType component : type.getComponents()) {
				if (next < children.size() && matches(component, children.get(next))) {
					decode(component, children.get(next++), path + "." + component.getName(), values);
				} else if (!component.isOptional()) {
					throw new IOException("Mandatory " + path + "." + component.getName() + " is missing");
				}
			}
			break;
		case SET:
			for (Element child : element.children()) {
				for (DUType component : type.getComponents()) {
					if (matches(component, child)) {
						decode(component, child, path + "." + component.getName(), values);
						break;
					}
				}
			}
			break;
		case SEQUENCE_OF:
		case SET_OF:
			int index = 1;
			for (Element child : element.children()) {
				decode(type.getElementType(), child, path + "." + index++, values);
			}
			break;
		case ANY:
			values.put(path, type.toValue(element.encoded()));
			break;
		default:
			values.put(path, type.toValue(element.contents()));
		}
	}

	/** Whether the element can be an encoding of the type, by its outermost tag. */
	private static boolean matches(DUType type, Element element) {
		if (!type.getTags().isEmpty()) {
			DUType.Tag tag = type.getTags().get(0);
			return element.tagClass == tag.tagClass && element.number == tag.number;
		}
		if (type.getKind() == DUType.Kind.CHOICE) {
			for (DUType alternative : type.getComponents()) {
				if (matches(alternative, element)) {
					return true;
				}
			}
			return false;
		}
		return type.getKind() == DUType.Kind.ANY || element.tagClass == 0 && element.number == type.getUniversalTag();
	}

	private static IOException unexpected(Element element, String path) {
		return new IOException("Unexpected element [" + element.tagClass + "/" + element.number + "] for " + path);
	}
}
