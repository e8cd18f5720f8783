/*
 * Declares the TimeStampLastUsage Int child under the shared default child-node code;
 * IntervalUsageTimeStamp lists it after TimeStampFirstUsage.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Last usage time of an interval.
 */
public class QMPTimeStampLastUsage extends QMPBaseAttribute {

	public QMPTimeStampLastUsage() {
		super("TimeStampLastUsage", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPTimeStampLastUsage_Length, false);
	}
}
