/*
 * Defines the Duration attribute as Int-typed, with the default child-node code and its own length
 * from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Duration part of a time stamp.
 */
public class QMPDuration extends QMPBaseAttribute {

	public QMPDuration() {
		super("Duration", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Int, QMPConstants.QMPDuration_Length, false);
	}
}
