/*
 * Declares the TimeStampFirstUsage Int child under the shared default child-node code;
 * IntervalUsageTimeStamp lists it before TimeStampLastUsage.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * First usage time of an interval.
 */
public class QMPTimeStampFirstUsage extends QMPBaseAttribute {

	public QMPTimeStampFirstUsage() {
		super("TimeStampFirstUsage", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPTimeStampFirstUsage_Length, false);
	}
}
