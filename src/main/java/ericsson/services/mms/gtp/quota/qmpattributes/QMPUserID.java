/*
 * Declares the UserID String child under the shared default child-node code; UserIndex lists it
 * after IPAddress.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * User identifier, as text.
 */
public class QMPUserID extends QMPBaseAttribute {

	public QMPUserID() {
		super("UserID", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.String, QMPConstants.QMPUserID_Length, false);
	}
}
