/*
 * Declares the Usage attribute, passing its TLV code, a Long value type and its length to
 * QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Quota used.
 */
public class QMPUsage extends QMPBaseAttribute {

	public QMPUsage() {
		super("Usage", QMPConstants.QMPUsageTLV_Code, QMPConstants.Type.Long, QMPConstants.QMPUsageTLV_Length, false);
	}
}
