/*
 * Defines the ConnectServiceID attribute as a String-typed attribute, taking its own code and
 * length from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Identifier of the connect service, as text.
 */
public class QMPConnectServiceID extends QMPBaseAttribute {

	public QMPConnectServiceID() {
		super("ConnectServiceID", QMPConstants.QMPConnectServiceID_Code, QMPConstants.Type.String, QMPConstants.QMPConnectServiceID_Length, false);
	}
}
