/*
 * Declares the ExtendedUserIndex attribute, passing its code, a String value type and its length
 * from QMPConstants to QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Extended user index, as text.
 */
public class QMPExtendedUserIndex extends QMPBaseAttribute {

	public QMPExtendedUserIndex() {
		super("ExtendedUserIndex", QMPConstants.QMPExtendedUserIndexTLV_Code, QMPConstants.Type.String, QMPConstants.QMPExtendedUserIndexTLV_Length, false);
	}
}
