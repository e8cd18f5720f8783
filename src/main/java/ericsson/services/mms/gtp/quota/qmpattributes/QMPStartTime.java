/*
 * Declares the StartTime Int child under the shared default child-node code; TimeStamp lists it as
 * its first child.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Start part of a time stamp.
 */
public class QMPStartTime extends QMPBaseAttribute {

	public QMPStartTime() {
		super("StartTime", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPStartTime_Length, false);
	}
}
