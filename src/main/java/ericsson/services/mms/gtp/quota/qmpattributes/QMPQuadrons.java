/*
 * Declares the Quadrans attribute, passing its code, an Int value type and its length to
 * QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Requested quadrans.
 */
public class QMPQuadrons extends QMPBaseAttribute {

	public QMPQuadrons() {
		super("Quadrans", QMPConstants.QMPQuadrons_Code, QMPConstants.Type.Int, QMPConstants.QMPQuadrons_Length, false);
	}
}
