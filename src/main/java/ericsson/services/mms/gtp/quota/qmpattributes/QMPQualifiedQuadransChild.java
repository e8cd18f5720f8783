/*
 * Declares QualifiedQuadransChild as a Long under the shared default child-node code; grouped
 * attributes such as QualifiedQuadrans look it up by this name.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Amount part of a qualified quadrans value.
 */
public class QMPQualifiedQuadransChild extends QMPBaseAttribute {

	public QMPQualifiedQuadransChild() {
		super("QualifiedQuadransChild", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Long, QMPConstants.QualifiedQuadransChild_Length, false);
	}
}
