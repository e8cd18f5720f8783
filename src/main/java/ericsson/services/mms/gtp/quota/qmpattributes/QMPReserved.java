/*
 * Declares the Reserved Int attribute, which takes the shared default child-node code instead of a
 * code of its own.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Reserved field.
 */
public class QMPReserved extends QMPBaseAttribute {

	public QMPReserved() {
		super("Reserved", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPReserved_Length, false);
	}
}
