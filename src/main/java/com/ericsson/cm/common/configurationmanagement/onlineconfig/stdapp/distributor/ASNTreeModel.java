package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The tree of ASN.1 directories and files of a distributor's ASN1 profile; its root is a
 * DirectoryElement.
 */
public class ASNTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	public ASNTreeModel(TreeNode root) {
		super(root);
	}
}
