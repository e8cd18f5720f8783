/*
 * Declares the TimeOut attribute, handing its code, an Int value type and its length to
 * QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Time out of the granted quota.
 */
public class QMPTimeOut extends QMPBaseAttribute {

	public QMPTimeOut() {
		super("TimeOut", QMPConstants.QMPTimeOut_Code, QMPConstants.Type.Int, QMPConstants.QMPTimeOut_Length, false);
	}
}
