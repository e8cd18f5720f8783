/*
 * Declares the RemainingQuota attribute, passing its code, a Long value type and its length from
 * QMPConstants to QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Quota that remains.
 */
public class QMPRemainingQuota extends QMPBaseAttribute {

	public QMPRemainingQuota() {
		super("RemainingQuota", QMPConstants.QMPRemainingQuota_Code, QMPConstants.Type.Long, QMPConstants.QMPRemainingQuota_Length, false);
	}
}
