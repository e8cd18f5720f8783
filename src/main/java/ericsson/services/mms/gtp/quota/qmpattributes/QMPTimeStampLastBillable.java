/*
 * Declares the TimeStampLastBillable Int child under the shared default child-node code;
 * TariffSwitchIntervalUsageTimeStamp lists it after TimeStampFirstBillable.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Last billable time of an interval.
 */
public class QMPTimeStampLastBillable extends QMPBaseAttribute {

	public QMPTimeStampLastBillable() {
		super("TimeStampLastBillable", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPTimeStampLastBillable_Length, false);
	}
}
