package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Number of service identifiers in a service list.
 */
public class QMPServiceListIDCount extends QMPBaseAttribute {

	public QMPServiceListIDCount() {
		super("ServiceListIDCount", QMPConstants.QMPServiceListIDCount_Code, QMPConstants.Type.Int, QMPConstants.QMPServiceListIDCount_Length, false);
	}
}
