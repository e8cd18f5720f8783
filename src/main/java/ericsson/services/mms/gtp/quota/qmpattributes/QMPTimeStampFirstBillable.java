/*
 * Declares the TimeStampFirstBillable Int child under the shared default child-node code;
 * TariffSwitchIntervalUsageTimeStamp lists it before TimeStampLastBillable.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * First billable time of an interval.
 */
public class QMPTimeStampFirstBillable extends QMPBaseAttribute {

	public QMPTimeStampFirstBillable() {
		super("TimeStampFirstBillable", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPTimeStampFirstBillable_Length, false);
	}
}
