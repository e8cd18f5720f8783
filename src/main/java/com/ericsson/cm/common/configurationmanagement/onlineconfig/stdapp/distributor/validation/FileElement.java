package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A file of the ASN.1 tree: its content and type, and, for the file assigned to the encoder, the
 * module and structure selected and the mapping of event keys to ASN.1 names ("name=key;...").
 */
public class FileElement extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public enum FileTypeEnum {
		asn1
	}

	private final FileTypeEnum fileType;
	private final String content;
	private final boolean assigned;
	private final String moduleSelected;
	private final String structureSelected;
	private final String mapperContent;

	public FileElement(String name, FileTypeEnum fileType, String content, boolean assigned, String moduleSelected,
			String structureSelected, String mapperContent) {
		super(name, false);
		this.fileType = fileType;
		this.content = content;
		this.assigned = assigned;
		this.moduleSelected = moduleSelected;
		this.structureSelected = structureSelected;
		this.mapperContent = mapperContent;
	}

	public FileTypeEnum getFileType() {
		return fileType;
	}

	public String getContent() {
		return content;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public String getModuleSelected() {
		return moduleSelected;
	}

	public String getStructureSelected() {
		return structureSelected;
	}

	public String getMapperContent() {
		return mapperContent;
	}
}
