package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Data that goes with an authorization action code.
 */
public class QMPActionSpecificData extends QMPBaseAttribute {

	public QMPActionSpecificData() {
		super("ActionSpecificData", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.String, QMPConstants.QMPActionSpecificData_Length, false);
	}
}
