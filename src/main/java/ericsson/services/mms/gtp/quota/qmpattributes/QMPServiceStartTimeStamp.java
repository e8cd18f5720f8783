/*
 * Declares the ServiceStartTimeStamp attribute with its own code, held as an Int of the length
 * QMPConstants gives for it.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Time the service started.
 */
public class QMPServiceStartTimeStamp extends QMPBaseAttribute {

	public QMPServiceStartTimeStamp() {
		super("ServiceStartTimeStamp", QMPConstants.QMPServiceStartTimeStamp_Code, QMPConstants.Type.Int, QMPConstants.QMPServiceStartTimeStamp_Length, false);
	}
}
