/*
 * Declares the Threshold Int child under the shared default child-node code; GrantedQuadrans lists
 * it third, after Units and Flags.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Threshold part of granted quadrans.
 */
public class QMPThreshold extends QMPBaseAttribute {

	public QMPThreshold() {
		super("Threshold", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPThreshold_Length, false);
	}
}
