/*
 * Declares the ServiceVerify attribute, handing QMPBaseAttribute its code, an Int value type and
 * its length from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Service verification flag.
 */
public class QMPServiceVerify extends QMPBaseAttribute {

	public QMPServiceVerify() {
		super("ServiceVerify", QMPConstants.QMPServiceVerify_Code, QMPConstants.Type.Int, QMPConstants.QMPServiceVerify_Length, false);
	}
}
