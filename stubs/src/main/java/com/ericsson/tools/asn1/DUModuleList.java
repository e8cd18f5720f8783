/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.asn1;

import com.ericsson.tools.asn1.datatypes.DUType;

import java.util.ArrayList;

/** The modules read by a parser. */
public class DUModuleList extends ArrayList<DUModule> {
	private static final long serialVersionUID = 1L;

	public DUModule getModule(String moduleName) {
		for (DUModule module : this) {
			if (module.getName().equals(moduleName)) {
				return module;
			}
		}
		throw new IllegalArgumentException("No ASN.1 module " + moduleName);
	}

	/** Links every type reference of the modules to its definition, in its own module or the one it is imported from. */
	public void fixPreDefinitions() {
		for (DUModule module : this) {
			for (DUType type : module.getTypes()) {
				type.resolve((moduleName, typeName) -> find(module, moduleName, typeName));
			}
		}
	}

	private DUType find(DUModule user, String moduleName, String typeName) {
		DUModule source = user;
		if (moduleName != null || user.getType(typeName) == null) {
			String sourceName = moduleName != null ? moduleName : user.getImportSource(typeName);
			source = null;
			for (DUModule module : this) {
				if (module.getName().equals(sourceName) && module.getType(typeName) != null) {
					source = module;
				}
			}
		}
		if (source == null) {
			throw new IllegalArgumentException("Type " + typeName + " used in ASN.1 module " + user.getName() + " is not defined");
		}
		return source.getType(typeName);
	}
}
