/*
 * Declares the ServiceID attribute, carried as a String, with its code and length from
 * QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Service identifier, as text.
 */
public class QMPServiceID extends QMPBaseAttribute {

	public QMPServiceID() {
		super("ServiceID", QMPConstants.QMPServiceID_Code, QMPConstants.Type.String, QMPConstants.QMPServiceID_Length, false);
	}
}
