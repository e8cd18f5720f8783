/*
 * Declares the IntervalUsageSeconds attribute, handing its code, a Long value type and its length
 * from QMPConstants to QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Seconds used in the interval.
 */
public class QMPIntervalUsageSeconds extends QMPBaseAttribute {

	public QMPIntervalUsageSeconds() {
		super("IntervalUsageSeconds", QMPConstants.QMPIntervalUsageSeconds_Code, QMPConstants.Type.Long, QMPConstants.QMPIntervalUsageSeconds_Length, false);
	}
}
