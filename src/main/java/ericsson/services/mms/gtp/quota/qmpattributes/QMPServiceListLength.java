package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Length of one service identifier in a service list.
 */
public class QMPServiceListLength extends QMPBaseAttribute {

	public QMPServiceListLength() {
		super("ServiceListLength", QMPConstants.QMPServiceListLength_Code, QMPConstants.Type.Int, QMPConstants.QMPServiceListLength_Length, false);
	}
}
