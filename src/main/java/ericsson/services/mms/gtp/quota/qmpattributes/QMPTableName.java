/*
 * Declares the TableName String attribute, which uses the shared default child-node code rather
 * than a code of its own.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Table name, as text.
 */
public class QMPTableName extends QMPBaseAttribute {

	public QMPTableName() {
		super("TableName", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.String, QMPConstants.QMPTableName_Length, false);
	}
}
