/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.asn1;

import com.ericsson.tools.asn1.datatypes.DUType;

import java.util.Collection;
import java.util.Map;

/** One ASN.1 module: its type assignments and the module each imported name comes from. */
public class DUModule {
	private final String name;
	private final Map<String, DUType> types;
	private final Map<String, String> imports;

	public DUModule(String name, Map<String, DUType> types, Map<String, String> imports) {
		this.name = name;
		this.types = types;
		this.imports = imports;
	}

	public String getName() {
		return name;
	}

	/** A fresh copy of the named type, to be filled with the values of one record. */
	public DUType getTypeCopy(String typeName) {
		DUType type = types.get(typeName);
		if (type == null) {
			throw new IllegalArgumentException("No type " + typeName + " in ASN.1 module " + name);
		}
		return type.copy();
	}

	DUType getType(String typeName) {
		return types.get(typeName);
	}

	Collection<DUType> getTypes() {
		return types.values();
	}

	String getImportSource(String typeName) {
		return imports.get(typeName);
	}
}
