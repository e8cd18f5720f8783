/*
 * Declares the header's Length attribute under the header length code, with an Int value type and
 * the length from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Length field of the QMP header.
 */
public class QMPMessageLength extends QMPBaseAttribute {

	public QMPMessageLength() {
		super("Length", QMPConstants.QMPHeaderMessage_LengthCode, QMPConstants.Type.Int, QMPConstants.QMPLength_Length, false);
	}
}
