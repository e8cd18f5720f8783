/*
 * Declares the SessionID attribute, a Long value, with its code and length taken from
 * QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Session identifier.
 */
public class QMPSessionID extends QMPBaseAttribute {

	public QMPSessionID() {
		super("SessionID", QMPConstants.QMPSessionID_Code, QMPConstants.Type.Long, QMPConstants.QMPSessionID_Length, false);
	}
}
