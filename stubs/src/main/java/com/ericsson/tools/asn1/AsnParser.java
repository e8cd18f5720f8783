/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.asn1;

import com.ericsson.tools.asn1.datatypes.AsnReader;

import java.util.List;

/** Reads the ASN.1 modules of a set of files; the names serve the error messages. */
public class AsnParser {
	private final DUModuleList moduleList = new DUModuleList();
	private final DUModuleList firstFileModules = new DUModuleList();

	public AsnParser(List<String> fileContents, List<String> fileNames) {
		for (int i = 0; i < fileContents.size(); i++) {
			List<DUModule> modules = new AsnReader(fileContents.get(i), fileNames.get(i)).readModules();
			moduleList.addAll(modules);
			if (i == 0) {
				firstFileModules.addAll(modules);
			}
		}
	}

	/** The modules of all the files. */
	public DUModuleList getModuleList() {
		return moduleList;
	}

	/** The modules of the first file. */
	public DUModuleList getFirstFileModules() {
		return firstFileModules;
	}
}
