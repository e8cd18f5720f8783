package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.validation;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A directory of the ASN.1 tree; its children are directories and files.
 */
public class DirectoryElement extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public DirectoryElement(String name) {
		super(name);
	}
}
