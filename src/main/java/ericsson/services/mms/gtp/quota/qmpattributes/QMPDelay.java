/*
 * Defines the Delay attribute as Int-typed, with the default child-node code and its own length
 * from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Delay part of a reauthorization delay.
 */
public class QMPDelay extends QMPBaseAttribute {

	public QMPDelay() {
		super("Delay", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPDelay_Length, false);
	}
}
